/*
 * Lists attendance records that came back with an error, one row per FrequenciaPogo in the given
 * list. The adapter only displays them and forwards the remove tap. It never edits the list
 * itself, so any removal and notify call has to happen outside it.
 */
package br.gov.ce.seduc.professoronline.adapter.frequencia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.adapter.OnRemoveListener;
import br.gov.ce.seduc.professoronline.model.frequencia.FrequenciaPogo;
import br.gov.ce.seduc.professoronline.util.DataUtils;

import java.util.List;

/**
 * The lessons the server refused: school, class, discipline, day and lesson, the server's message,
 * and a button handing the record to the listener to discard it.
 */
public class FrequenciaPogoErrorAdapter extends RecyclerView.Adapter<FrequenciaPogoErrorAdapter.ViewHolder> {
    private final Context context;
    private final List<FrequenciaPogo> itens;
    private final OnRemoveListener<FrequenciaPogo> listener;

    public FrequenciaPogoErrorAdapter(Context context, List<FrequenciaPogo> itens, OnRemoveListener<FrequenciaPogo> listener) {
        this.context = context;
        this.itens = itens;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_frequencia_error, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FrequenciaPogo pogo = itens.get(position);
        // String.valueOf turns a null school, class or discipline into the text "null" rather than
        // throwing. getTurma() is dereferenced here, so it must not be null.
        holder.txtEscola.setText(String.valueOf(pogo.getTurma().getEscola()));
        holder.txtTurma.setText(String.valueOf(pogo.getTurma()));
        holder.txtDisciplina.setText(String.valueOf(pogo.getDisciplina()));
        // Date and lesson share one line: the date as DataUtils.formatDate writes it, then " - 3ª
        // aula" for lesson 3. The AulaFrequencia is built only for its label.
        holder.txtData.setText(DataUtils.formatDate(pogo.getDataAula()) + " - " + new AulaFrequencia(pogo.getNumeroAula()));
        holder.txtErro.setText(pogo.getErrorMessage());
        // The lambda captures the record object, not the position, so it still hands over the
        // right record if positions shift before the row is rebound.
        holder.btnRemover.setOnClickListener(view -> listener.onRemove(pogo));
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtEscola;
        final TextView txtTurma;
        final TextView txtDisciplina;
        final TextView txtData;
        final TextView txtErro;
        final View btnRemover;

        ViewHolder(View view) {
            super(view);
            txtEscola = view.findViewById(R.id.txtEscola);
            txtTurma = view.findViewById(R.id.txtTurma);
            txtDisciplina = view.findViewById(R.id.txtDisciplina);
            txtData = view.findViewById(R.id.txtData);
            txtErro = view.findViewById(R.id.txtErro);
            btnRemover = view.findViewById(R.id.btnRemover);
        }
    }
}
