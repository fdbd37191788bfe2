/*
 * The constructor flattens the period groups into one row list, each header followed by that
 * period's items, in the SparseArray's key order. The view type of a row is its layout id, so
 * onCreateViewHolder inflates it directly and the bind looks the views up by id. Rows are told
 * apart by type: an Integer is a header, anything else is a PlanoEnsinoItem.
 */
package br.gov.ce.seduc.professoronline.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.notas.PeriodoEnum;
import br.gov.ce.seduc.professoronline.model.plano_ensino.PlanoEnsinoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plan's items by period: each period's header (the SparseArray's key) followed by its items. With
 * a listener the rows are the teacher's own: they get the remove button and the pending-sync mark.
 */
public class PlanoEnsinoDetalheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnButtonListener {
        void onClick(PlanoEnsinoItem item);
    }

    /**
     * A period number (Integer) for a header, a PlanoEnsinoItem for an item.
     */
    private final List<Object> linhas = new ArrayList<>();
    /**
     * This is null in read-only mode, which hides both the remove button and the sync mark.
     */
    private final OnButtonListener listener;

    public PlanoEnsinoDetalheAdapter(SparseArray<List<PlanoEnsinoItem>> grupos) {
        // Read-only list, with no remove button and no sync mark.
        this(grupos, null);
    }

    public PlanoEnsinoDetalheAdapter(SparseArray<List<PlanoEnsinoItem>> grupos, OnButtonListener listener) {
        this.listener = listener;
        for (int i = 0; i < grupos.size(); i++) {
            // Keys 1 and 2 holding [a, b] and [c] give the rows [1, a, b, 2, c], so there are five
            // rows.
            linhas.add(grupos.keyAt(i));
            linhas.addAll(grupos.valueAt(i));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource doubles as the view type, so onCreateViewHolder needs no mapping
        // from type to layout.
        return linhas.get(position) instanceof Integer ? R.layout.list_plano_ensino_header : R.layout.list_plano_ensino_item;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough; the views
        // are found at bind time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object linha = linhas.get(position);
        if (linha instanceof Integer) {
            ((TextView) view.findViewById(R.id.txtPeriodo)).setText(String.valueOf(PeriodoEnum.getPeriodo((Integer) linha)));
            // A header row has only the period text, so the item code below is skipped.
            return;
        }
        PlanoEnsinoItem item = (PlanoEnsinoItem) linha;
        ((TextView) view.findViewById(R.id.txtConteudo)).setText(item.getSubconteudo().getConteudo().getNome());
        ((TextView) view.findViewById(R.id.txtSubconteudo)).setText(item.getSubconteudo().getNome());
        // The pending-sync mark shows only on the teacher's own rows that are not yet
        // synchronized.
        view.findViewById(R.id.imgSync).setVisibility(listener != null && !item.getSincronizado() ? View.VISIBLE : View.GONE);
        View btnRemover = view.findViewById(R.id.btnRemover);
        btnRemover.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        // The click listener is replaced on each bind, so a recycled row removes the item bound to
        // it now. In read-only mode the listener is still set, but the button is hidden.
        btnRemover.setOnClickListener(v -> listener.onClick(item));
    }

    @Override
    public int getItemCount() {
        return linhas.size();
    }
}
