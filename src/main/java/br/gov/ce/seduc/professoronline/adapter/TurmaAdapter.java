/*
 * Binds each turma as two lines, its oferta and then "item - turno". The list is used as given,
 * with no copy and no sorting.
 */
package br.gov.ce.seduc.professoronline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.Turma;

import java.util.List;

/**
 * One row per turma, in the list's order: oferta, then item and turno.
 */
public class TurmaAdapter extends RecyclerView.Adapter<TurmaAdapter.ViewHolder> {

    private final List<Turma> turmas;

    public TurmaAdapter(List<Turma> turmas) {
        this.turmas = turmas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_turma, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Turma turma = turmas.get(position);
        holder.txtTurma.setText(turma.getOferta());
        // An item description X and turno Y show as "X - Y".
        holder.txtTurno.setText(String.format("%s - %s", turma.getItemDescricao(), turma.getTurno()));
    }

    @Override
    public int getItemCount() {
        return turmas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTurma;
        final TextView txtTurno;

        ViewHolder(View view) {
            super(view);
            txtTurma = view.findViewById(R.id.txtTurma);
            txtTurno = view.findViewById(R.id.txtTurno);
        }
    }
}
