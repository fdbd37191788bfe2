/*
 * Binds each RegistroAulaItem of the given list to a list_registro_aula_item row, inflating from
 * the parent's context. A missing subconteúdo or conteúdo shows as empty text instead of failing,
 * and the sync icon follows each item's flag.
 */
package br.gov.ce.seduc.professoronline.adapter.registro_aula;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAulaItem;

import java.util.List;
import java.util.Objects;

/**
 * One row per item of the record, in its order: subconteúdo, its conteúdo and the pending-sync icon.
 */
public class RegistroAulaItemAdapter extends RecyclerView.Adapter<RegistroAulaItemAdapter.ViewHolder> {

    private final List<RegistroAulaItem> itens;

    public RegistroAulaItemAdapter(List<RegistroAulaItem> itens) {
        this.itens = itens;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_registro_aula_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RegistroAulaItem item = itens.get(position);
        Subconteudo subconteudo = item.getSubconteudo();
        // Uses Objects.toString with "" as default, so an item whose subconteúdo is not loaded
        // shows blank rather than "null".
        holder.txtSubconteudo.setText(Objects.toString(subconteudo, ""));
        // Checked on its own because getConteudo would throw on a null subconteudo. A subconteúdo
        // without a conteúdo gives an empty second line.
        holder.txtConteudo.setText(subconteudo != null ? Objects.toString(subconteudo.getConteudo(), "") : "");
        // Both branches set visibility, so a recycled row does not keep the previous item's icon.
        holder.imgSync.setVisibility(item.getSincronizado() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtSubconteudo;
        final TextView txtConteudo;
        final ImageView imgSync;

        ViewHolder(View view) {
            super(view);
            txtSubconteudo = view.findViewById(R.id.txtSubconteudo);
            txtConteudo = view.findViewById(R.id.txtConteudo);
            imgSync = view.findViewById(R.id.imgSync);
        }
    }
}
