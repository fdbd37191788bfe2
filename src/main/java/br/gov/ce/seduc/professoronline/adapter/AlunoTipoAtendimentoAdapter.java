/*
 * The spinner is filled once per holder, and the holder itself listens for selections. Binding a
 * row stores the student on the holder and selects the student's current value. When a selection
 * differs from that value, the Aluno in the list is updated in place and a new TipoAtendimento
 * record goes to the listener. The in-place update means a rebound row shows the user's choice,
 * and selecting the same value again sends nothing.
 */
package br.gov.ce.seduc.professoronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.Aluno;
import br.gov.ce.seduc.professoronline.model.TipoAtendimento;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;

import java.util.List;

/**
 * One row per student with a spinner of TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE showing the
 * student's tipo de atendimento. A choice the user changes goes to the listener as a TipoAtendimento
 * of the turma and discipline; showing a row fires nothing.
 */
public class AlunoTipoAtendimentoAdapter extends RecyclerView.Adapter<AlunoTipoAtendimentoAdapter.ViewHolder> {

    /**
     * Receives one new TipoAtendimento for each value the user actually changes.
     */
    public interface OnTipoAtendimentoChangeListener {
        void onChange(TipoAtendimento tipoAtendimento);
    }

    private final Context context;
    private final List<Aluno> alunos;
    /**
     * turmaId and disciplinaId are copied unchanged into every TipoAtendimento this adapter sends.
     */
    private final Integer turmaId;
    private final Integer disciplinaId;
    private final OnTipoAtendimentoChangeListener listener;

    public AlunoTipoAtendimentoAdapter(Context context, List<Aluno> alunos, Integer turmaId, Integer disciplinaId,
                                       OnTipoAtendimentoChangeListener listener) {
        this.context = context;
        this.alunos = alunos;
        this.turmaId = turmaId;
        this.disciplinaId = disciplinaId;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_aluno_tipo_atendimento, parent, false));
        // The options never change, so they are set once per holder rather than on each bind.
        SpinnerUtils.popularSpinner(context, holder.spTipoAtendimento, TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE);
        // The holder reads its current aluno when the event arrives, so a recycled row reports for
        // the student bound to it now.
        holder.spTipoAtendimento.setOnItemSelectedListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.aluno = alunos.get(position);
        holder.txtNome.setText(holder.aluno.getNome());
        // The position comes from indexOf on the same list that filled the spinner, so positions
        // and values line up.
        holder.spTipoAtendimento.setSelection(TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE.indexOf(holder.aluno.getTipoAtendimento()));
    }

    @Override
    public int getItemCount() {
        return alunos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {
        final TextView txtNome;
        final Spinner spTipoAtendimento;
        /**
         * This is null until the first bind; the check in onItemSelected skips any selection event
         * that arrives before then.
         */
        Aluno aluno;

        ViewHolder(View view) {
            super(view);
            txtNome = view.findViewById(R.id.txtNome);
            spTipoAtendimento = view.findViewById(R.id.spTipoAtendimento);
        }

        /**
         * Also called for the selection the bind sets, which equals the student's current value.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String valor = TipoAtendimento.TIPO_ATENDIMENTO_AVALIABLE.get(position);
            // Suppose the student's value is at position 2. Binding selects 2, the values match,
            // and nothing is sent. If the user then picks 0, the Aluno takes list[0] and the
            // listener gets one call. The Aluno is updated before the record is built, so a
            // repeated event for position 0 is ignored.
            if (aluno != null && !valor.equals(aluno.getTipoAtendimento())) {
                aluno.setTipoAtendimento(valor);
                // A fresh object is built for each change, with only these four fields set.
                TipoAtendimento tipoAtendimento = new TipoAtendimento();
                tipoAtendimento.setTurmaId(turmaId);
                tipoAtendimento.setDisciplinaId(disciplinaId);
                tipoAtendimento.setAlunoId(aluno.getAlunoId());
                tipoAtendimento.setTipoAtendimento(valor);
                listener.onChange(tipoAtendimento);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
