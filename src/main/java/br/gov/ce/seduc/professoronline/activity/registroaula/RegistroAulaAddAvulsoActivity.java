/*
 * Lets the teacher add a one-off subcontent to the class record for a date, class and subject, by
 * typing a content and a subcontent into two autocomplete fields. The content suggestions load in
 * onStart from the subject; when the content field loses focus, the typed name is resolved to a
 * content and, if it has an id, its subcontents fill the second field's suggestions. Any real
 * change to the content text clears the subcontent text and its suggestions, so a subcontent can't
 * stay paired with another content. confirm validates both fields, ensures the record exists,
 * resolves the typed names to one subcontent and saves it as a single item unless the record
 * already holds it.
 */
package br.gov.ce.seduc.professoronline.activity.registroaula;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.autocomplete.CustomAutoCompleteAdapter;
import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.Turma;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.plano_ensino.ConteudoService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.SubconteudoService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaItemService;
import br.gov.ce.seduc.professoronline.service.registro_aula.RegistroAulaService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegistroAulaAddAvulsoActivity extends BackButtonActivity {

    /**
     * A shared empty list used to build an adapter that clears the subcontent suggestions.
     */
    public static final ArrayList<Subconteudo> SUBCONTEUDOS_EMPTY = new ArrayList<>();

    private Turma turmaSelecionada;
    private Disciplina disciplinaSelecionada;
    private ConteudoService conteudoService;
    private SubconteudoService subconteudoService;
    private RegistroAulaItemService registroAulaItemService;
    private RegistroAulaService registroAulaService;
    private AuthenticationService authenticationService;
    private RegistroAula registroAulaSelecionado;
    private AutoCompleteTextView actvConteudo, actvSubconteudo;
    private Date dataSelecionada;

    /**
     * Both lists are replaced on each lookup and are passed to the service in confirm to resolve
     * the typed names.
     */
    private List<Conteudo> conteudos = new ArrayList<>();
    private List<Subconteudo> subconteudos = new ArrayList<>();
    /**
     * The logged-in user's id is sent along when the typed subcontent is resolved in confirm.
     */
    private Usuario usuarioLogado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_aula_add_avulso);
        showBackButton();
        initFields();
        initServices();
        initListeners();

        // Read once at creation, after initServices has built the authentication service.
        usuarioLogado = authenticationService.getUsuarioLogado();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            disciplinaSelecionada = (Disciplina) extras.getSerializable("disciplina");
            turmaSelecionada = (Turma) extras.getSerializable("turma");
            disciplinaSelecionada = (Disciplina) extras.getSerializable("disciplina");
            dataSelecionada = (Date) extras.getSerializable("data");

            // A record already saved for this date, class and subject is reused by confirm instead
            // of creating another.
            registroAulaSelecionado = registroAulaService.findByDataAndTurmaDisciplina(
                    dataSelecionada, turmaSelecionada.getTurmaId(), disciplinaSelecionada.getDisciplinaId());
        }
    }

    /**
     * Loading in onStart refreshes the content suggestions each time the screen becomes visible;
     * it needs the subject from the extras.
     */
    @Override
    protected void onStart() {
        super.onStart();
        findConteudos(disciplinaSelecionada.getDisciplinaId());
    }

    public void confirm(View v) {
        // Invalid input stops here, before any record is created.
        if (!inputsValid()) {
            return;
        }

        // The record is found or created only after the inputs pass validation.
        if (registroAulaSelecionado == null) {
            registroAulaSelecionado = registroAulaService.findOrCreate(
                    disciplinaSelecionada.getDisciplinaId(), turmaSelecionada.getTurmaId(), dataSelecionada);
        }

        String nomeConteudo = actvConteudo.getText().toString();
        String nomeSubconteudo = actvSubconteudo.getText().toString();
        // Resolves the typed subcontent and content names to a Subconteudo, using the loaded
        // lists, the subject id and the user id.
        Subconteudo subconteudo = subconteudoService.getSubconteudoSelecionado(nomeSubconteudo,
                nomeConteudo, subconteudos, conteudos, disciplinaSelecionada.getDisciplinaId(), usuarioLogado.getId());

        // A subcontent already in the record shows a message and keeps the screen open; otherwise
        // one item is saved and the screen closes.
        if (registroAulaSelecionado.contains(subconteudo)) {
            Toast.makeText(this, R.string.item_ja_existe, Toast.LENGTH_LONG).show();
        } else {
            RegistroAulaItem item = new RegistroAulaItem();
            item.setSubconteudo(subconteudo);
            item.setRegistroAula(registroAulaSelecionado);

            registroAulaItemService.save(item);
            finish();
        }
    }

    private boolean inputsValid() {
        // The non-short-circuit & makes both checks run whatever the first one returns.
        return ValidationUtils.validRequired(this, actvConteudo) &
               ValidationUtils.validRequired(this, actvSubconteudo);
    }

    private void findConteudos(Integer disciplinaId) {
        this.conteudos = conteudoService.findByDisciplina(disciplinaId);
        popularConteudo(conteudos);
        // Focusing the content field means that leaving it later fires the focus listener that
        // loads subcontents.
        actvConteudo.requestFocus();
    }

    private void findSubconteudos(Integer conteudoId) {
        this.subconteudos = subconteudoService.findByConteudo(conteudoId);
        popularSubconteudo(subconteudos);
    }

    private void popularConteudo(List<Conteudo> conteudos) {
        if (conteudos != null) {
            CustomAutoCompleteAdapter<Conteudo> adapter = new CustomAutoCompleteAdapter<>(this, conteudos);
            actvConteudo.setAdapter(adapter);
            // A threshold of 1 lets suggestions appear after the first typed character.
            actvConteudo.setThreshold(1);
        }
    }

    private void popularSubconteudo(List<Subconteudo> subconteudos) {
        if (subconteudos != null) {
            CustomAutoCompleteAdapter<Subconteudo> adapter = new CustomAutoCompleteAdapter<>(this, subconteudos);
            actvSubconteudo.setAdapter(adapter);
            actvSubconteudo.setThreshold(1);
        }
    }

    private void limparSubconteudo() {
        actvSubconteudo.setText(null);
    }

    private void limparListSubconteudo(){
        CustomAutoCompleteAdapter<Subconteudo> adapter = new CustomAutoCompleteAdapter<>(this, SUBCONTEUDOS_EMPTY);
        actvSubconteudo.setAdapter(adapter);
    }

    private void initFields() {
        actvConteudo = findViewById(R.id.actvConteudo);
        actvSubconteudo = findViewById(R.id.actvSubconteudo);
    }

    private void initServices() {
        conteudoService = new ConteudoService(this);
        subconteudoService = new SubconteudoService(this);
        registroAulaItemService = new RegistroAulaItemService(this);
        registroAulaService = new RegistroAulaService(this);
        authenticationService = new AuthenticationService(this);
    }

    private void initListeners() {
        actvConteudo.addTextChangedListener(new TextWatcher() {
            // Last text seen, so that a callback carrying unchanged text does not clear the
            // subcontent.
            private String lastValue;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString();
                // For example, editing the content from one name to another counts as a change,
                // while the same text passed again does not.
                boolean modificado = !value.equals(lastValue);
                lastValue = value;

                if(modificado){
                    limparSubconteudo();
                    limparListSubconteudo();
                }
            }
        });

        actvConteudo.setOnFocusChangeListener((v, hasFocus) -> {
            // Only losing focus triggers the lookup, so subcontents are not queried on every
            // keystroke.
            if (!hasFocus) {
                String nomeConteudo = actvConteudo.getText().toString();
                Conteudo conteudoSelecionado = subconteudoService.getConteudoSelecionado(nomeConteudo, conteudos, disciplinaSelecionada.getDisciplinaId());

                // A name with no matching content, or a content without an id, loads nothing and
                // leaves the subcontent suggestions empty.
                if (conteudoSelecionado != null && conteudoSelecionado.getConteudoId() != null) {
                    findSubconteudos(conteudoSelecionado.getConteudoId());
                }
            }
        });
    }
}
