/*
 * Binds each assessment of the held group into a row inflated from list_avaliacao. Every bind and
 * every count read the group's list again, so a change to that list shows once the adapter is
 * notified. The group's calculation type decides, for every row alike, whether the weight line is
 * visible.
 */
package br.gov.ce.seduc.professoronline.adapter.avaliacao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.avaliacao.Avaliacao;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoCalculoType;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;

/**
 * One row per assessment of the group, in its order: name, type, the weight when the group's
 * average is weighted, and the pending-sync icon.
 */
public class AvaliacaoAdapter extends RecyclerView.Adapter<AvaliacaoAdapter.ViewHolder> {

    /**
     * Read on each call rather than copied: getItemCount and onBindViewHolder both go through
     * getAvaliacoes(), so positions stay in step only while that list is changed together with a
     * notify call.
     */
    private final AvaliacaoGrupo avaliacaoGrupo;

    public AvaliacaoAdapter(AvaliacaoGrupo avaliacaoGrupo) {
        this.avaliacaoGrupo = avaliacaoGrupo;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_avaliacao, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Avaliacao avaliacao = avaliacaoGrupo.getAvaliacoes().get(position);
        holder.txtNome.setText(avaliacao.getNome());
        holder.txtTipo.setText(avaliacao.getTipo().label());
        boolean ponderada = avaliacaoGrupo.getTipo() == AvaliacaoCalculoType.PONDERADA;
        holder.txtPeso.setVisibility(ponderada ? View.VISIBLE : View.GONE);
        // The weight text is set even when the line is hidden, so a recycled row never keeps an
        // old value. A null weight is shown as 1, giving the peso string followed by ": 1".
        holder.txtPeso.setText(holder.itemView.getContext().getString(R.string.peso) + ": "
                + (avaliacao.getPeso() != null ? avaliacao.getPeso() : 1));
        // Visibility is set on both branches because holders are recycled: a synced assessment
        // hides the icon and an unsynced one shows it.
        holder.imgSync.setVisibility(avaliacao.getSincronizado() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return avaliacaoGrupo.getAvaliacoes().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtNome, txtTipo, txtPeso;
        final View imgSync;

        /**
         * Looks up the row's views once, so each bind only sets text and visibility.
         */
        ViewHolder(View view) {
            super(view);
            txtNome = view.findViewById(R.id.txtNome);
            txtTipo = view.findViewById(R.id.txtTipo);
            txtPeso = view.findViewById(R.id.txtPeso);
            imgSync = view.findViewById(R.id.imgSync);
        }
    }
}
