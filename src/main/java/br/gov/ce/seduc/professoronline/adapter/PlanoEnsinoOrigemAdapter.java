/*
 * For each plan, shows where it comes from: a fixed Seduc label when created by Seduc, otherwise
 * the teacher's name. It also shows the number of items through a format string. A null list
 * counts as zero rows, so the bind is never called in that case.
 */
package br.gov.ce.seduc.professoronline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsino;

import java.util.List;

/**
 * One row per plan that may be copied: its origin (Seduc or the teacher's name) and item count. The
 * list may be null (an empty answer).
 */
public class PlanoEnsinoOrigemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list may be null; only getItemCount checks for that, and bind is not reached when it is.
     */
    private final List<PlanoEnsino> planos;

    public PlanoEnsinoOrigemAdapter(List<PlanoEnsino> planos) {
        this.planos = planos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_plano_ensino_origem, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlanoEnsino plano = planos.get(position);
        // The item count is passed as the argument of the plano_quantidade_itens format string.
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.txtOrigem)).setText(plano.isCreateBySeduc()
                ? view.getContext().getString(R.string.plano_origem_seduc) : plano.getProfessorNome());
        ((TextView) view.findViewById(R.id.txtQuantidade)).setText(view.getContext()
                .getString(R.string.plano_quantidade_itens, plano.getItens().size()));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, the same as an empty one.
        return planos != null ? planos.size() : 0;
    }
}
