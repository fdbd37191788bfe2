/*
 * Adds a content item to a teaching plan that arrives as JSON. The user types or picks a Conteudo;
 * when that field loses focus its Subconteudo suggestions are loaded, and any change to its text
 * clears the Subconteudo field and suggestions. confirm validates both fields, resolves the
 * Subconteudo from the typed names, builds an item with the chosen period and marks both item and
 * plan unsynchronized. It then saves the item unless a live item already links this plan and
 * Subconteudo; a soft-deleted one is reused by id. The screen closes after a save.
 */
package br.gov.ce.seduc.professoronline.activity.plano_ensino;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.autocomplete.CustomAutoCompleteAdapter;
import br.gov.ce.seduc.professoronline.model.notas.PeriodoEnum;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Conteudo;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.service.plano_ensino.ConteudoService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoItemService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.PlanoEnsinoService;
import br.gov.ce.seduc.professoronline.service.plano_ensino.SubconteudoService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.util.JsonUtil;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;
import br.gov.ce.seduc.professoronline.util.ValidationUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConteudoActivity extends BackButtonActivity {

    /**
     * Shared empty list that limparListSubconteudo uses to clear the Subconteudo suggestions.
     */
    public static final ArrayList<Subconteudo> SUBCONTEUDOS_EMPTY = new ArrayList<>();

    private ConteudoService conteudoService;
    private SubconteudoService subconteudoService;
    private PlanoEnsinoService planoEnsinoService;
    private PlanoEnsinoItemService planoEnsinoItemService;
    private AuthenticationService authenticationService;

    /**
     * Lists from the last lookups; confirm and the focus listener pass them to the service to
     * match typed names.
     */
    private List<Conteudo> conteudos = new ArrayList<>();
    private List<Subconteudo> subconteudos = new ArrayList<>();

    private Conteudo conteudoTemp;
    private Subconteudo subconteudoTemp;

    private AutoCompleteTextView actvConteudo;
    private AutoCompleteTextView actvSubconteudo;
    private Spinner spPeriodo;

    private PlanoEnsino planoEnsinoSelecionado;
    private Usuario usuarioLogado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conteudo);
        showBackButton();
        initFields();
        initServices();
        initListeners();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

        // The logged-in user's id is passed to the service in confirm.
        usuarioLogado = authenticationService.getUsuarioLogado();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String json = extras.getString("planoEnsino");
            planoEnsinoSelecionado = JsonUtil.GSON_DEFAULT.fromJson(json, PlanoEnsino.class);
        }
    }

    public void confirm(View view) {
        if (validaInputs()) {
            String nomeConteudo = actvConteudo.getText().toString();
            String nomeSubconteudo = actvSubconteudo.getText().toString();

            // Resolution works from the typed text and the loaded lists, not from which suggestion
            // was tapped.
            Subconteudo subconteudo = subconteudoService.getSubconteudoSelecionado(nomeSubconteudo,
                    nomeConteudo, subconteudos, conteudos, planoEnsinoSelecionado.getDisciplinaId(),
                    usuarioLogado.getId());

            PlanoEnsinoItem planoEnsinoItem = new PlanoEnsinoItem();
            // The spinner holds PeriodoEnum values, so the cast is valid and the enum's value
            // becomes the period id.
            planoEnsinoItem.setPeriodoId(((PeriodoEnum) SpinnerUtils.getSelectedItem(spPeriodo)).value());
            planoEnsinoItem.setPlanoEnsino(planoEnsinoSelecionado);
            planoEnsinoItem.setSubconteudo(subconteudo);
            planoEnsinoItem.setSincronizado(false);
            // The plan is also marked unsynchronized and saved along with the item.
            planoEnsinoSelecionado.setSincronizado(false);

            // The lookup includes soft-deleted items and uses the local ids taken from the plan
            // and the Subconteudo.
            PlanoEnsinoItem existente = planoEnsinoItemService.findByPlanoEnsinoAndSubconteudoWithDeleteds(
                    planoEnsinoItem.getPlanoEnsinoIdSqlite(), planoEnsinoItem.getSubconteudoIdSqlite());

            if (existente == null) {
                planoEnsinoItemService.save(planoEnsinoItem);
                planoEnsinoService.save(planoEnsinoSelecionado);
            } else {
                // A live duplicate shows a message and returns, so nothing is saved and the screen
                // stays open.
                if (!existente.getDeleted()) {
                    Toast.makeText(this, R.string.item_ja_existe, Toast.LENGTH_LONG).show();
                    return;
                }

                // Reuses the soft-deleted item's id so this save targets that row instead of going
                // in with a different id.
                planoEnsinoItem.setId(existente.getId());
                planoEnsinoItemService.save(planoEnsinoItem);
                planoEnsinoService.save(planoEnsinoSelecionado);
            }

            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the Conteudo suggestions on every resume, using the plan's subject.
        findConteudos(planoEnsinoSelecionado.getDisciplinaId());
    }

    private void findConteudos(Integer disciplinaId) {
        conteudos = conteudoService.findByDisciplina(disciplinaId);
        popularConteudo(conteudos);
    }

    private void findSubconteudos(Integer conteudoId) {
        subconteudos = subconteudoService.findByConteudo(conteudoId);
        popularSubconteudo(subconteudos);
    }

    private void popularConteudo(List<Conteudo> conteudos) {
        if (conteudos != null) {
            CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter<>(this, conteudos);
            actvConteudo.setAdapter(adapter);
            // With a threshold of 1, suggestions appear after one typed character.
            actvConteudo.setThreshold(1);
        }
    }

    private void popularSubconteudo(List<Subconteudo> subconteudos) {
        if (subconteudos != null) {
            CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter<>(this, subconteudos);
            actvSubconteudo.setAdapter(adapter);
            actvSubconteudo.setThreshold(1);
            actvSubconteudo.setOnItemClickListener((parent, view, position, id) ->
                    subconteudoTemp = (Subconteudo) parent.getAdapter().getItem(position));
        }
    }

    private void limparSubconteudo() {
        actvSubconteudo.setText(null);
        subconteudoTemp = null;
    }

    private void limparListSubconteudo() {
        CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter<>(this, SUBCONTEUDOS_EMPTY);
        actvSubconteudo.setAdapter(adapter);
    }

    private boolean validaInputs() {
        boolean isValido = true;

        // The non-short-circuit &= runs both checks even when the first fails.
        isValido &= ValidationUtils.validRequired(this, actvSubconteudo);
        isValido &= ValidationUtils.validRequired(this, actvConteudo);

        return isValido;
    }

    private void initFields() {
        actvConteudo = findViewById(R.id.actvConteudo);
        actvSubconteudo = findViewById(R.id.actvSubconteudo);
        spPeriodo = findViewById(R.id.spPeriodo);

        // Only these four periods are offered, in this order.
        List<PeriodoEnum> periodos = Arrays.asList(
                PeriodoEnum.PRIMEIRO_PERIODO, PeriodoEnum.SEGUNDO_PERIODO,
                PeriodoEnum.TERCEIRO_PERIODO, PeriodoEnum.QUARTO_PERIODO
        );
        SpinnerUtils.popularSpinner(this, spPeriodo, periodos);
    }

    private void initServices() {
        conteudoService = new ConteudoService(this);
        subconteudoService = new SubconteudoService(this);
        planoEnsinoItemService = new PlanoEnsinoItemService(this);
        planoEnsinoService = new PlanoEnsinoService(this);
        authenticationService = new AuthenticationService(this);
    }

    private void initListeners() {
        actvConteudo.setOnItemClickListener((parent, view, position, id) ->
                conteudoTemp = (Conteudo) parent.getAdapter().getItem(position));

        actvConteudo.addTextChangedListener(new TextWatcher() {
            private String lastValue;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // lastValue starts null, so the first call always counts as a change; a callback
                // with text equal to the previous value, for example "Matem" to "Matem", clears
                // nothing, while "Mat" to "Matem" clears the Subconteudo field and list.
                String value = s.toString();
                boolean mudou = !value.equals(lastValue);
                lastValue = value;

                if (mudou) {
                    limparSubconteudo();
                    limparListSubconteudo();
                }
            }
        });

        actvConteudo.setOnFocusChangeListener((v, hasFocus) -> {
            // On losing focus the typed name is resolved against the loaded list and the plan's
            // subject; Subconteudos load only when a Conteudo with an id comes back.
            if (!hasFocus) {
                String nome = actvConteudo.getText().toString();
                Conteudo conteudo = subconteudoService.getConteudoSelecionado(nome, conteudos,
                        planoEnsinoSelecionado.getDisciplinaId());

                if (conteudo != null) {
                    if (conteudo.getConteudoId() != null) {
                        findSubconteudos(conteudo.getConteudoId());
                    }
                }
            }
        });
    }

}
