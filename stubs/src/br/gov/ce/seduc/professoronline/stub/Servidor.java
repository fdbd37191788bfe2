// Stand-in: the school system's REST server, for this machine (see README, "Server stand-in").
package br.gov.ce.seduc.professoronline.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the school system's REST server that the app calls through rest.RestApi, written from
 * the app's side only. Its state lives in memory, seeded from stubs/dados.json; each answer is worked
 * out from that state for the teacher of the request's token ("Authorization: Bearer <token>").
 * Start it on its own with: mvn -B -q test-compile exec:java [-Dexec.args=PORT]
 */
public class Servidor {
    private static final Gson GSON = new Gson();

    /**
     * Answers one request: a JsonElement (sent as JSON), a byte[] (sent as a file) or null (404).
     */
    private interface Rota {
        Object responder(Pedido pedido) throws Exception;
    }

    private static class Pedido {
        JsonObject professor;
        String token;
        String resto;
        String tipo;
        byte[] corpo;
        Map<String, String> query = new HashMap<>();

        JsonElement json() {
            return new JsonParser().parse(new String(corpo, UTF_8));
        }
    }

    /**
     * A refused request: its HTTP status and the message the app shows.
     */
    private static class Erro extends RuntimeException {
        final int status;

        Erro(int status, String mensagem) {
            super(mensagem);
            this.status = status;
        }
    }

    private final File pasta;
    private final JsonObject dados;
    private final Map<String, Rota> rotas = new HashMap<>();
    private final Set<String> publicas = new HashSet<>();
    private final Map<String, JsonObject> sessoes = new HashMap<>();
    private final Map<String, byte[]> fotos = new HashMap<>();
    private int sequencia = 1000;
    private HttpServer http;

    public Servidor(File pasta) throws IOException {
        this.pasta = pasta;
        String texto = new String(Files.readAllBytes(new File(pasta, "dados.json").toPath()), UTF_8);
        dados = new JsonParser().parse(texto.replace("\"{ano}\"", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))))
                .getAsJsonObject();

        rota("POST", "/auth/login", true, this::login);
        rota("POST", "/auth/logout", false, p -> {
            sessoes.remove(p.token);
            return new JsonObject();
        });
        rota("GET", "/app/versao", true, p -> objeto("versao_minima", dados.get("versao_minima")));
        rota("GET", "/noticias", true, p -> dados.get("noticias"));
        rota("GET", "/slides", true, p -> dados.get("slides"));
        rota("GET", "/imagens/*", true, p -> Files.readAllBytes(new File(pasta, "imagens/" + p.resto).toPath()));
        rota("GET", "/fotos/*", true, p -> fotos.get(p.resto));
        rota("POST", "/professor/foto", false, this::foto);

        // Reference tables of the token's teacher
        rota("GET", "/professor", false, p -> {
            JsonObject professor = p.professor.deepCopy();
            professor.remove("senha");
            return professor;
        });
        rota("GET", "/escolas", false, p -> filtrar(tabela("escolas"), "cd_unidade_trabalho",
                valores(turmas(p.professor), "cd_unidade_trabalho")));
        rota("GET", "/turmas", false, p -> turmas(p.professor));
        rota("GET", "/disciplinas", false, p -> disciplinas(p.professor));
        rota("GET", "/alunos", false, p -> alunos(p.professor));
        rota("GET", "/horarios", false, p -> filtrar(tabela("horarios"), "professor", Collections.singleton(texto(p.professor.get("id")))));
        rota("GET", "/eventos", false, p -> filtrar(tabela("eventos"), "cd_unidade_trabalho",
                valores(turmas(p.professor), "cd_unidade_trabalho")));
        rota("GET", "/planos-seduc", false, this::planosSeduc);
        rota("GET", "/planos-ensino/outros", false, this::planosDeOutros);
        rota("GET", "/planos-ensino/*", false, p -> comSubconteudos(achar(guardados("planos-ensino"), "ci_plano_ensino", p.resto)));

        // Editable modules, one line each: modulo(path, [download,] server id key of the record, of its list items...)
        modulo("conteudos", p -> conteudos(p.professor), "ci_conteudo");
        modulo("subconteudos", p -> filtrar(guardados("subconteudos"), "cd_conteudo",
                valores(conteudos(p.professor), "ci_conteudo")), "ci_subconteudo");
        modulo("avaliacoes", "ci_avaliacao_grupo", "ci_avaliacao", "ci_avaliacao_nota");
        modulo("frequencias", "ci_frequencia", "ci_frequencia_aluno");
        modulo("planos-ensino", "ci_plano_ensino", "ci_plano_ensino_item");
        modulo("registros-aula", "ci_registro_aula", "ci_registro_aula_item");
        modulo("tipos-atendimento", "ci_tipo_atendimento");
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        iniciar(porta);
        System.out.println("Servidor substituto em http://localhost:" + porta + "/");
    }

    /**
     * Starts a stand-in seeded from stubs/ (the working directory is the repository root).
     */
    public static Servidor iniciar(int porta) throws IOException {
        Servidor servidor = new Servidor(new File("stubs"));
        servidor.http = HttpServer.create(new InetSocketAddress(porta), 0);
        servidor.http.createContext("/", servidor::atender);
        servidor.http.setExecutor(Executors.newCachedThreadPool(tarefa -> {
            Thread thread = new Thread(tarefa);
            thread.setDaemon(true);
            return thread;
        }));
        servidor.http.start();
        return servidor;
    }

    public void parar() {
        http.stop(0);
    }

    private void rota(String metodo, String caminho, boolean publica, Rota rota) {
        rotas.put(metodo + " " + caminho, rota);
        if (publica) {
            publicas.add(metodo + " " + caminho);
        }
    }

    /**
     * An editable module at /caminho. POST takes a list of records and answers it with the server ids
     * set (ids[0] on each record, ids[1] on the records of its lists, and so on; each of those also gets
     * its parent's id as "cd_..."), or with error_message on a record that names a class, discipline or
     * student (cd_turma, cd_disciplina, cd_aluno, at any depth) the teacher does not have. Accepted
     * records are stored for the teacher (those with deleted=true removed); GET answers what download
     * picks, by default what the teacher stored.
     */
    private void modulo(String caminho, Rota download, String... ids) {
        rota("POST", "/" + caminho, false, p -> receber(guardados(caminho), p, ids));
        rota("GET", "/" + caminho, false, download);
    }

    private void modulo(String caminho, String... ids) {
        modulo(caminho, p -> filtrar(guardados(caminho), "_cpf", Collections.singleton(texto(p.professor.get("cpf")))), ids);
    }

    /**
     * What the module at caminho keeps (from "modulos" of the data file, then from uploads).
     */
    private JsonArray guardados(String caminho) {
        JsonObject modulos = dados.getAsJsonObject("modulos");
        if (!modulos.has(caminho)) {
            modulos.add(caminho, new JsonArray());
        }
        return modulos.getAsJsonArray(caminho);
    }

    private JsonArray receber(JsonArray guardados, Pedido p, String[] ids) {
        Map<String, Set<String>> vinculos = new HashMap<>();
        vinculos.put("cd_turma", valores(turmas(p.professor), "ci_turma"));
        vinculos.put("cd_disciplina", valores(disciplinas(p.professor), "ci_disciplina"));
        vinculos.put("cd_aluno", valores(alunos(p.professor), "ci_aluno"));

        JsonArray registros = p.json().getAsJsonArray();
        for (JsonElement e : registros) {
            JsonObject registro = e.getAsJsonObject();
            String recusa = recusa(registro, vinculos);
            if (recusa != null) {
                registro.addProperty("error_message", recusa);
            } else {
                registro.remove("error_message");
                numerar(registro, ids, 0);
                guardar(guardados, registro, ids, 0, texto(p.professor.get("cpf")));
            }
        }
        return registros;
    }

    private String recusa(JsonObject registro, Map<String, Set<String>> vinculos) {
        for (Map.Entry<String, JsonElement> campo : registro.entrySet()) {
            Set<String> permitidos = vinculos.get(campo.getKey());
            if (permitidos != null && !permitidos.contains(texto(campo.getValue()))) {
                return "O professor não tem " + campo.getKey() + " " + campo.getValue();
            }
            for (JsonObject filho : filhos(campo.getValue())) {
                String recusa = recusa(filho, vinculos);
                if (recusa != null) {
                    return recusa;
                }
            }
        }
        return null;
    }

    private void numerar(JsonObject registro, String[] ids, int nivel) {
        if (texto(registro.get(ids[nivel])) == null) {
            registro.addProperty(ids[nivel], ++sequencia);
        }
        if (nivel + 1 < ids.length) {
            for (Map.Entry<String, JsonElement> campo : registro.entrySet()) {
                for (JsonObject filho : filhos(campo.getValue())) {
                    filho.add("cd_" + ids[nivel].substring(3), registro.get(ids[nivel]));
                    numerar(filho, ids, nivel + 1);
                }
            }
        }
    }

    /**
     * Adds the record, or updates the stored one with its id (and, at the top, owner), merging its
     * lists the same way; the app's local fields are not kept.
     */
    private void guardar(JsonArray guardados, JsonObject registro, String[] ids, int nivel, String cpf) {
        JsonObject atual = null;
        for (JsonElement e : guardados) {
            JsonObject guardado = e.getAsJsonObject();
            if (texto(registro.get(ids[nivel])).equals(texto(guardado.get(ids[nivel])))
                    && (cpf == null || cpf.equals(texto(guardado.get("_cpf"))))) {
                atual = guardado;
            }
        }
        if ("true".equals(texto(registro.get("deleted")))) {
            guardados.remove(atual);
            return;
        }
        if (atual == null) {
            atual = new JsonObject();
            if (cpf != null) {
                atual.addProperty("_cpf", cpf);
            }
            guardados.add(atual);
        }
        for (Map.Entry<String, JsonElement> campo : registro.entrySet()) {
            String chave = campo.getKey();
            if (nivel + 1 < ids.length && campo.getValue().isJsonArray()) {
                if (!atual.has(chave)) {
                    atual.add(chave, new JsonArray());
                }
                for (JsonObject filho : filhos(campo.getValue())) {
                    guardar(atual.getAsJsonArray(chave), filho, ids, nivel + 1, null);
                }
            } else if (!Arrays.asList("id", "sincronizado", "deleted", "error_message").contains(chave)
                    && !chave.endsWith("IdSqlite")) {
                atual.add(chave, campo.getValue().deepCopy());
            }
        }
    }

    private Object login(Pedido p) {
        JsonObject credenciais = p.json().getAsJsonObject();
        JsonObject professor = achar(tabela("professores"), "cpf", texto(credenciais.get("cpf")));
        if (professor == null || !professor.get("senha").equals(credenciais.get("senha"))) {
            throw new Erro(401, "CPF ou senha inválidos");
        }
        String token = UUID.randomUUID().toString();
        sessoes.put(token, professor);
        JsonObject usuario = new JsonObject();
        for (String chave : new String[]{"id", "cpf", "nome", "nome_reduzido", "foto_url"}) {
            usuario.add(chave, professor.get(chave));
        }
        JsonObject resposta = objeto("token", new JsonPrimitive(token));
        resposta.add("usuario", usuario);
        return resposta;
    }

    /**
     * Keeps the first part of the multipart body as the teacher's photo, served at /fotos/.
     */
    private Object foto(Pedido p) {
        byte[] fronteira = ("\r\n--" + p.tipo.substring(p.tipo.indexOf("boundary=") + 9)).getBytes(UTF_8);
        int inicio = indice(p.corpo, "\r\n\r\n".getBytes(UTF_8), 0) + 4;
        String nome = texto(p.professor.get("cpf")) + "-" + ++sequencia + ".jpg";
        fotos.put(nome, Arrays.copyOfRange(p.corpo, inicio, indice(p.corpo, fronteira, inicio)));
        p.professor.addProperty("foto_url", "{base}/fotos/" + nome);
        return objeto("path", p.professor.get("foto_url"));
    }

    private JsonArray turmas(JsonObject professor) {
        return filtrar(tabela("turmas"), "ci_turma", valores(disciplinas(professor), "cd_turma"));
    }

    private JsonArray disciplinas(JsonObject professor) {
        return filtrar(tabela("disciplinas"), "professor", Collections.singleton(texto(professor.get("id"))));
    }

    private JsonArray alunos(JsonObject professor) {
        return filtrar(tabela("alunos"), "cd_turma", valores(turmas(professor), "ci_turma"));
    }

    private JsonArray conteudos(JsonObject professor) {
        return filtrar(guardados("conteudos"), "cd_disciplina", valores(disciplinas(professor), "ci_disciplina"));
    }

    /**
     * Seduc's model plans for the teacher's items and disciplines.
     */
    private JsonArray planosSeduc(Pedido p) {
        Set<String> itens = valores(turmas(p.professor), "cd_item");
        JsonArray planos = new JsonArray();
        for (JsonElement e : filtrar(guardados("planos-ensino"), "cd_disciplina", valores(disciplinas(p.professor), "ci_disciplina"))) {
            JsonObject plano = e.getAsJsonObject();
            if ("true".equals(texto(plano.get("fl_seduc"))) && itens.contains(texto(plano.get("cd_item")))) {
                planos.add(comSubconteudos(plano));
            }
        }
        return planos;
    }

    /**
     * Other teachers' plans whose name holds nm_professor, for the item, discipline and year asked.
     */
    private JsonArray planosDeOutros(Pedido p) {
        JsonArray planos = new JsonArray();
        for (JsonElement e : guardados("planos-ensino")) {
            JsonObject plano = e.getAsJsonObject();
            JsonObject dono = achar(tabela("professores"), "cpf", texto(plano.get("_cpf")));
            boolean pedido = dono != null && dono != p.professor
                    && texto(dono.get("nome")).toLowerCase().contains(p.query.get("nm_professor").toLowerCase());
            for (String chave : new String[]{"cd_item", "cd_disciplina", "nr_ano_letivo"}) {
                pedido = pedido && p.query.get(chave).equals(texto(plano.get(chave)));
            }
            if (pedido) {
                JsonObject copia = comSubconteudos(plano);
                copia.remove("_cpf");
                copia.add("nm_professor", dono.get("nome"));
                planos.add(copia);
            }
        }
        return planos;
    }

    /**
     * A copy of the plan whose items carry their subconteúdo, itself carrying its conteúdo.
     */
    private JsonObject comSubconteudos(JsonObject plano) {
        if (plano == null) {
            return null;
        }
        JsonObject copia = plano.deepCopy();
        for (JsonObject item : filhos(copia.get("itens"))) {
            JsonObject subconteudo = achar(guardados("subconteudos"), "ci_subconteudo", texto(item.get("cd_subconteudo")));
            if (subconteudo != null) {
                subconteudo = subconteudo.deepCopy();
                subconteudo.add("conteudo", achar(guardados("conteudos"), "ci_conteudo", texto(subconteudo.get("cd_conteudo"))));
                item.add("subconteudo", subconteudo);
            }
        }
        return copia;
    }

    private JsonArray tabela(String nome) {
        return dados.getAsJsonArray(nome);
    }

    /**
     * Copies (without owner) of the records whose value under chave is one of valores.
     */
    private static JsonArray filtrar(JsonArray registros, String chave, Set<String> valores) {
        JsonArray resultado = new JsonArray();
        for (JsonElement e : registros) {
            if (valores.contains(texto(e.getAsJsonObject().get(chave)))) {
                JsonObject copia = e.getAsJsonObject().deepCopy();
                copia.remove("_cpf");
                resultado.add(copia);
            }
        }
        return resultado;
    }

    private static Set<String> valores(JsonArray registros, String chave) {
        Set<String> valores = new HashSet<>();
        for (JsonElement e : registros) {
            valores.add(texto(e.getAsJsonObject().get(chave)));
        }
        return valores;
    }

    private static JsonObject achar(JsonArray registros, String chave, String valor) {
        for (JsonElement e : registros) {
            if (valor != null && valor.equals(texto(e.getAsJsonObject().get(chave)))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The objects of a list value (none for anything else).
     */
    private static List<JsonObject> filhos(JsonElement valor) {
        List<JsonObject> filhos = new ArrayList<>();
        if (valor != null && valor.isJsonArray()) {
            for (JsonElement e : valor.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    filhos.add(e.getAsJsonObject());
                }
            }
        }
        return filhos;
    }

    /**
     * A plain value as text (numbers as the app writes them), null for anything else.
     */
    private static String texto(JsonElement valor) {
        return valor != null && valor.isJsonPrimitive() ? valor.getAsString() : null;
    }

    private static JsonObject objeto(String chave, JsonElement valor) {
        JsonObject objeto = new JsonObject();
        objeto.add(chave, valor);
        return objeto;
    }

    private static int indice(byte[] dados, byte[] alvo, int de) {
        for (int i = de; i <= dados.length - alvo.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(dados, i, i + alvo.length), alvo)) {
                return i;
            }
        }
        return -1;
    }

    private void atender(HttpExchange troca) throws IOException {
        int status = 200;
        String tipo = "application/json; charset=utf-8";
        byte[] resposta;
        try {
            Object resultado = responder(troca);
            if (resultado == null) {
                throw new Erro(404, "Não encontrado");
            } else if (resultado instanceof byte[]) {
                resposta = (byte[]) resultado;
                tipo = URLConnection.guessContentTypeFromName(troca.getRequestURI().getPath());
            } else {
                String base = "http://" + troca.getRequestHeaders().getFirst("Host");
                resposta = GSON.toJson((JsonElement) resultado).replace("{base}", base).getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof Erro ? ((Erro) e).status : 500;
            resposta = GSON.toJson(objeto("message", new JsonPrimitive(String.valueOf(e.getMessage())))).getBytes(UTF_8);
        }
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, resposta.length);
        troca.getResponseBody().write(resposta);
        troca.close();
    }

    private synchronized Object responder(HttpExchange troca) throws Exception {
        Pedido p = new Pedido();
        String caminho = troca.getRequestURI().getPath();
        String chave = troca.getRequestMethod() + " " + caminho;
        if (!rotas.containsKey(chave)) {
            chave = troca.getRequestMethod() + " " + caminho.substring(0, caminho.lastIndexOf('/') + 1) + "*";
            p.resto = caminho.substring(caminho.lastIndexOf('/') + 1);
        }
        Rota rota = rotas.get(chave);
        if (rota == null) {
            return null;
        }
        String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
        p.token = autorizacao != null ? autorizacao.replace("Bearer ", "") : null;
        p.professor = sessoes.get(p.token);
        if (p.professor == null && !publicas.contains(chave)) {
            throw new Erro(401, "Sessão expirada. Entre novamente.");
        }
        String query = troca.getRequestURI().getRawQuery();
        for (String par : query != null ? query.split("&") : new String[0]) {
            String[] partes = par.split("=", 2);
            p.query.put(partes[0], URLDecoder.decode(partes.length > 1 ? partes[1] : "", UTF_8));
        }
        p.tipo = troca.getRequestHeaders().getFirst("Content-Type");
        p.corpo = troca.getRequestBody().readAllBytes();
        return rota.responder(p);
    }
}
