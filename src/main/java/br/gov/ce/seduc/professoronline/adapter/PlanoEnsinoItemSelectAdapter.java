/*
 * Each bind shows the subcontent and its content, and links the checkbox to the bound item's
 * selected flag. The ticks live on the PlanoEnsinoItem objects of the list passed in, not in the
 * adapter, so the screen reads them straight from its own list. A missing subcontent or content
 * shows as empty text.
 */
package br.gov.ce.seduc.professoronline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;
import br.gov.ce.seduc.professoronline.model.plano_ensino.Subconteudo;

import java.util.List;
import java.util.Objects;

/**
 * Plan items with a tick each; the tick is kept on the item (isSelected), where the screen reads it.
 */
public class PlanoEnsinoItemSelectAdapter extends RecyclerView.Adapter<PlanoEnsinoItemSelectAdapter.ViewHolder> {

    /**
     * This is the screen's own list; ticks are written onto these items.
     */
    private final List<PlanoEnsinoItem> itens;

    public PlanoEnsinoItemSelectAdapter(List<PlanoEnsinoItem> itens) {
        this.itens = itens;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_plano_ensino_item_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlanoEnsinoItem item = itens.get(position);
        Subconteudo subconteudo = item.getSubconteudo();
        // Objects.toString with a default of "" shows empty text for a null subcontent, and
        // otherwise its toString.
        holder.txtSubconteudo.setText(Objects.toString(subconteudo, ""));
        // The content is read only when the subcontent exists, and a null content also shows as
        // "".
        holder.txtConteudo.setText(subconteudo != null ? Objects.toString(subconteudo.getConteudo(), "") : "");
        // A recycled row must not pass the previous item's tick on.
        holder.chkSelecionado.setOnCheckedChangeListener(null);
        // The tick shown comes from the item, so scrolling away and back keeps it.
        holder.chkSelecionado.setChecked(item.isSelected());
        // The new listener captures this bind's item, so a tap updates only the item now shown in
        // the row.
        holder.chkSelecionado.setOnCheckedChangeListener((view, marcado) -> item.setSelected(marcado));
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox chkSelecionado;
        final TextView txtSubconteudo;
        final TextView txtConteudo;

        ViewHolder(View view) {
            super(view);
            chkSelecionado = view.findViewById(R.id.chkSelecionado);
            txtSubconteudo = view.findViewById(R.id.txtSubconteudo);
            txtConteudo = view.findViewById(R.id.txtConteudo);
        }
    }
}
