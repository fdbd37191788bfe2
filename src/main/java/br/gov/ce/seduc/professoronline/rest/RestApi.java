package br.gov.ce.seduc.professoronline.rest;

import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.dashboard.Noticia;
import br.gov.ce.seduc.professoronline.model.dashboard.Slide;
import br.gov.ce.seduc.professoronline.model.frequencia.Frequencia;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.professor.Evento;
import br.gov.ce.seduc.professoronline.model.professor.Horario;
import br.gov.ce.seduc.professoronline.model.professor.Professor;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.model.security.Usuario;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every endpoint of the school system's server, relative to AmbienteFactory's URL. A refused request
 * answers {"message": ...}; 401 means the token is no longer valid.
 */
public interface RestApi {

    /**
     * Body {"cpf", "senha"}.
     */
    @POST("auth/login")
    Call<Sessao> login(@Body Map<String, String> credenciais);

    @POST("auth/logout")
    Call<Void> logout(@Header("Authorization") String autorizacao);

    /**
     * {"versao_minima": "x.y"}: older installs must update.
     */
    @GET("app/versao")
    Call<Map<String, String>> getVersao();

    @GET("noticias")
    Call<List<Noticia>> getNoticias();

    @GET("slides")
    Call<List<Slide>> getSlides();

    /**
     * Part "foto"; answers {"path": URL where the photo is now served}.
     */
    @Multipart
    @POST("professor/foto")
    Call<Map<String, String>> updateFoto(@Part MultipartBody.Part foto);

    /**
     * Other teachers' plans (with nm_professor) whose teacher's name holds professorNome.
     */
    @GET("planos-ensino/outros")
    Call<List<PlanoEnsino>> getPlanosEnsino(@Query("nm_professor") String professorNome, @Query("cd_item") Integer itemId,
                                            @Query("cd_disciplina") Integer disciplinaId, @Query("nr_ano_letivo") Integer anoLetivo);

    /**
     * Any plan by its server id, with its items and their subconteúdo.
     */
    @GET("planos-ensino/{id}")
    Call<PlanoEnsino> getPlanoEnsino(@Path("id") Integer planoEnsinoId);

    // Reference data of the token's teacher

    @GET("professor")
    Call<Professor> getProfessor();

    @GET("escolas")
    Call<List<Escola>> getEscolas();

    @GET("turmas")
    Call<List<Turma>> getTurmas();

    @GET("disciplinas")
    Call<List<Disciplina>> getDisciplinas();

    @GET("alunos")
    Call<List<Aluno>> getAlunos();

    @GET("horarios")
    Call<List<Horario>> getHorarios();

    @GET("eventos")
    Call<List<Evento>> getEventos();

    /**
     * Seduc's model plans for the teacher's items and disciplines, with items and their subconteúdo.
     */
    @GET("planos-seduc")
    Call<List<PlanoEnsino>> getPlanosSeduc();

    // Editable modules: POST sends a list and gets it back with the server ids set, or with
    // error_message on a refused record; GET downloads what the server keeps for the teacher.

    @GET("conteudos")
    Call<List<Conteudo>> getConteudos();

    @POST("conteudos")
    Call<List<Conteudo>> enviarConteudos(@Body List<Conteudo> conteudos);

    @GET("subconteudos")
    Call<List<Subconteudo>> getSubconteudos();

    @POST("subconteudos")
    Call<List<Subconteudo>> enviarSubconteudos(@Body List<Subconteudo> subconteudos);

    // Frequência: each record carries its students' presences in "alunos"

    @GET("frequencias")
    Call<List<Frequencia>> getFrequencias();

    @POST("frequencias")
    Call<List<Frequencia>> enviarFrequencias(@Body List<Frequencia> frequencias);

    /**
     * The teacher's own plans, with their items.
     */
    @GET("planos-ensino")
    Call<List<PlanoEnsino>> getMeusPlanosEnsino();

    @POST("planos-ensino")
    Call<List<PlanoEnsino>> enviarPlanosEnsino(@Body List<PlanoEnsino> planos);

    /**
     * Lesson records with their itens (ci_registro_aula_item, cd_subconteudo).
     */
    @GET("registros-aula")
    Call<List<RegistroAula>> getRegistrosAula();

    @POST("registros-aula")
    Call<List<RegistroAula>> enviarRegistrosAula(@Body List<RegistroAula> registros);

    /**
     * Groups with their avaliações and those with their notas.
     */
    @GET("avaliacoes")
    Call<List<AvaliacaoGrupo>> getAvaliacoes();

    @POST("avaliacoes")
    Call<List<AvaliacaoGrupo>> enviarAvaliacoes(@Body List<AvaliacaoGrupo> grupos);

    @GET("tipos-atendimento")
    Call<List<TipoAtendimento>> getTiposAtendimento();

    @POST("tipos-atendimento")
    Call<List<TipoAtendimento>> enviarTiposAtendimento(@Body List<TipoAtendimento> tiposAtendimento);

    /**
     * Answer of the login.
     */
    class Sessao {
        private Usuario usuario;
        private String token;

        public Usuario getUsuario() {
            return usuario;
        }

        public String getToken() {
            return token;
        }
    }
}
