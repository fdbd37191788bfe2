/*
 * Reads the group's local id and the optional assessment from the intent. It loads the group and
 * fills the type spinner from TipoAvaliacao.values(), then shows the weight field only for
 * weighted groups. In edit mode the fields are prefilled from the assessment. salvar requires a
 * name, copies the fields back, attaches the group, saves through AvaliacaoService and closes.
 */
package br.gov.ce.seduc.professoronline.activity.avaliacao;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoCalculoType;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.model.avaliacao.TipoAvaliacao;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoGrupoService;
import br.gov.ce.seduc.professoronline.service.avaliacao.AvaliacaoService;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;
import br.gov.ce.seduc.professoronline.util.ValidationUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

/**
 * Creates an assessment in the group given by AvaliacaoListActivity (KEY_AVALIACAO_GRUPO, its local
 * id), or edits the one given (KEY_AVALIACAO); saves it unsynchronized and closes. The weight is
 * asked only when the group's average is weighted; one not given is 1, as the averages count it.
 */
public class AvaliacaoAddActivity extends BackButtonActivity {

    private EditText edtNome, edtPeso;
    private Spinner spTipo;
    /**
     * This group is loaded from local storage in onCreate. It decides whether the weight is shown,
     * and salvar attaches it to the assessment.
     */
    private AvaliacaoGrupo avaliacaoGrupo;
    /**
     * This is null in the extras when creating, and then replaced by a new Avaliacao, so salvar
     * always has an object to fill.
     */
    private Avaliacao avaliacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avaliacao_add);
        showBackButton();

        edtNome = findViewById(R.id.edtNome);
        edtPeso = findViewById(R.id.edtPeso);
        spTipo = findViewById(R.id.spTipo);

        Bundle bundle = getIntent().getExtras();
        // The group extra is the group's Integer id, cast from the Serializable, not the group
        // itself.
        avaliacaoGrupo = new AvaliacaoGrupoService(this).findById((Integer) bundle.getSerializable(AvaliacaoListActivity.KEY_AVALIACAO_GRUPO));
        avaliacao = (Avaliacao) bundle.getSerializable(AvaliacaoListActivity.KEY_AVALIACAO);

        // The spinner lists the enum in declaration order, so an item's position equals its
        // ordinal; setSelection below depends on that.
        SpinnerUtils.popularSpinner(this, spTipo, Arrays.asList(TipoAvaliacao.values()));
        edtPeso.setVisibility(isPonderada() ? View.VISIBLE : View.GONE);
        if (avaliacao == null) {
            avaliacao = new Avaliacao();
        } else {
            edtNome.setText(avaliacao.getNome());
            spTipo.setSelection(avaliacao.getTipo().ordinal());
            // A null weight leaves the field empty, and salvar then stores 1.
            edtPeso.setText(avaliacao.getPeso() != null ? String.valueOf(avaliacao.getPeso()) : "");
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);
    }

    private boolean isPonderada() {
        return avaliacaoGrupo.getTipo() == AvaliacaoCalculoType.PONDERADA;
    }

    public void salvar(View view) {
        if (!ValidationUtils.validRequired(this, edtNome)) {
            return;
        }
        avaliacao.setNome(edtNome.getText().toString().trim());
        avaliacao.setTipo((TipoAvaliacao) SpinnerUtils.getSelectedItem(spTipo));
        // Hidden unless weighted, the field still holds the weight of the assessment being edited.
        String peso = edtPeso.getText().toString();
        // An empty field gives weight 1; text "3" gives 3.
        avaliacao.setPeso(peso.isEmpty() ? 1 : Integer.valueOf(peso));
        // The group is set on every save, so an edited assessment is attached to the group loaded
        // here.
        avaliacao.setAvaliacaoGrupo(avaliacaoGrupo);
        new AvaliacaoService(this).save(avaliacao);
        finish();
    }
}
