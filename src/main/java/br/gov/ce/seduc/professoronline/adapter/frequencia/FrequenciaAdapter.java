/*
 * Lays out attendance per student. The row layout holds four fixed check boxes, and the adapter
 * shows only as many as there are chosen lessons. Each visible box is labelled from its
 * AulaFrequencia and bound to the FrequenciaAluno that the row's pojo returns for that lesson
 * number.
 */
package br.gov.ce.seduc.professoronline.adapter.frequencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.frequencia.AlunoFrequenciaPojo;
import br.gov.ce.seduc.professoronline.model.frequencia.FrequenciaAluno;

import java.util.List;

/**
 * One row per student with a presence box per chosen lesson (at most 4); a tick is written into the
 * student's FrequenciaAluno of that lesson, so the screen saves the same rows.
 */
public class FrequenciaAdapter extends RecyclerView.Adapter<FrequenciaAdapter.ViewHolder> {
    /**
     * Ids of the four check boxes in list_frequencia. The array's length caps a row at four
     * lessons; a fifth chosen lesson gets no box.
     */
    private static final int[] AULAS = {R.id.chkAula1, R.id.chkAula2, R.id.chkAula3, R.id.chkAula4};

    private final Context context;
    private final List<AlunoFrequenciaPojo> itens;
    private final List<AulaFrequencia> aulas;

    public FrequenciaAdapter(Context context, List<AlunoFrequenciaPojo> itens, List<AulaFrequencia> aulas) {
        this.context = context;
        this.itens = itens;
        this.aulas = aulas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_frequencia, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlunoFrequenciaPojo pojo = itens.get(position);
        holder.txtAluno.setText(pojo.getAluno().getNome());
        for (int i = 0; i < AULAS.length; i++) {
            CheckBox chkAula = holder.chkAulas[i];
            // Cleared before setChecked. Otherwise the listener left from this recycled row's
            // previous binding would write the new state into the old student's FrequenciaAluno.
            chkAula.setOnCheckedChangeListener(null);
            chkAula.setVisibility(i < aulas.size() ? View.VISIBLE : View.GONE);
            if (i < aulas.size()) {
                // Looked up by lesson number, not by box index: with lessons 1 and 3 chosen, the
                // second box holds lesson 3.
                FrequenciaAluno frequencia = pojo.getFrequencia(aulas.get(i).getNumero());
                chkAula.setText(aulas.get(i).toString());
                chkAula.setChecked(frequencia.getPresente());
                // The lambda captures this binding's frequencia, which is why the next bind must
                // first clear it, as done above.
                chkAula.setOnCheckedChangeListener((view, presente) -> frequencia.setPresente(presente));
            }
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtAluno;
        final CheckBox[] chkAulas = new CheckBox[AULAS.length];

        ViewHolder(View view) {
            super(view);
            txtAluno = view.findViewById(R.id.txtAluno);
            for (int i = 0; i < AULAS.length; i++) {
                chkAulas[i] = view.findViewById(AULAS[i]);
            }
        }
    }
}
