/*
 * Shows a read-only list of student averages in list_avaliacao_media rows, binding each position
 * of the given list directly. The list reference is held as given, so it must be changed only
 * together with a notify call.
 */
package br.gov.ce.seduc.professoronline.adapter.avaliacao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoGrupo;
import br.gov.ce.seduc.professoronline.util.DataUtils;

import java.util.List;

/**
 * One row per average, in the list's order: the student and the average (a dash when no grade).
 */
public class AvaliacaoMediaAdapter extends RecyclerView.Adapter<AvaliacaoMediaAdapter.ViewHolder> {

    private final Context context;
    private final List<AvaliacaoGrupo.Media> medias;

    public AvaliacaoMediaAdapter(Context context, List<AvaliacaoGrupo.Media> medias) {
        this.context = context;
        this.medias = medias;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor, not with the parent's context.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_avaliacao_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AvaliacaoGrupo.Media media = medias.get(position);
        holder.txtAluno.setText(media.getAluno().getNome());
        // The average gets one decimal in DataUtils.LOCALE_PT_BR: for example 7.25 becomes 7.3,
        // written with that locale's decimal separator. A null average shows "-".
        holder.txtMedia.setText(media.getMedia() != null ? String.format(DataUtils.LOCALE_PT_BR, "%.1f", media.getMedia()) : "-");
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtAluno, txtMedia;

        ViewHolder(View view) {
            super(view);
            txtAluno = view.findViewById(R.id.txtAluno);
            txtMedia = view.findViewById(R.id.txtMedia);
        }
    }
}
