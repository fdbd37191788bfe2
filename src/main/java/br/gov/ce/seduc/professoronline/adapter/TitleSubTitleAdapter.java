/*
 * The caller supplies the row layout, which must contain TextViews with ids title and subtitle.
 * Each row binds one map from the list, reading the values under the keys "title" and "subtitle"
 * as text.
 */
package br.gov.ce.seduc.professoronline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import br.gov.ce.seduc.professoronline.R;

/**
 * One row per map, showing its "title" and "subtitle" values in the layout's R.id.title and
 * R.id.subtitle TextViews.
 */
public class TitleSubTitleAdapter extends RecyclerView.Adapter<TitleSubTitleAdapter.ViewHolder> {

    /**
     * The list is neither copied nor checked; changes to it need the usual adapter notifications.
     */
    private final List<Map<String, Object>> itens;
    /**
     * Any layout works if it has both ids; a missing one leaves a null field and the bind fails.
     */
    private final int layout;

    public TitleSubTitleAdapter(List<Map<String, Object>> itens, @LayoutRes int layout) {
        this.itens = itens;
        this.layout = layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> item = itens.get(position);
        // String.valueOf turns a missing key into the text "null", and any other value into its
        // toString.
        holder.title.setText(String.valueOf(item.get("title")));
        holder.subtitle.setText(String.valueOf(item.get("subtitle")));
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
    }
}
