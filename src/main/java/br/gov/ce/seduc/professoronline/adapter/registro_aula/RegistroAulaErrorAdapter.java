/*
 * Displays lesson records that the server returned with an error, one row per RegistroAula in the
 * given list, without click handling. Each bind copies fields straight from the record. A null
 * school falls back to empty text, while the class is required.
 */
package br.gov.ce.seduc.professoronline.adapter.registro_aula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.registro_aula.RegistroAula;
import br.gov.ce.seduc.professoronline.util.DataUtils;

import java.util.List;
import java.util.Objects;

/**
 * Records the server refused, read only: school and class, discipline, day, observation and the
 * server's error. A discipline the teacher no longer has locally shows blank.
 */
public class RegistroAulaErrorAdapter extends RecyclerView.Adapter<RegistroAulaErrorAdapter.ViewHolder> {

    private final Context context;
    private final List<RegistroAula> registros;

    public RegistroAulaErrorAdapter(Context context, List<RegistroAula> registros) {
        this.context = context;
        this.registros = registros;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_registro_aula_error, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RegistroAula registro = registros.get(position);
        // Objects.toString with a default keeps a null school from showing "null". getTurma() is
        // dereferenced, so each record needs its class loaded.
        holder.txtEscola.setText(Objects.toString(registro.getTurma().getEscola(), ""));
        // Unlike school and discipline, the class has no fallback: its toString is called
        // directly.
        holder.txtTurma.setText(registro.getTurma().toString());
        holder.txtDisciplina.setText(Objects.toString(registro.getDisciplina(), ""));
        // Uses the same DataUtils.formatDate format as the attendance error list.
        holder.txtData.setText(DataUtils.formatDate(registro.getDataRegistro()));
        holder.txtDescricao.setText(registro.getDescricao());
        // TextView shows empty text when the description or error is null.
        holder.txtErro.setText(registro.getErrorMessage());
    }

    @Override
    public int getItemCount() {
        return registros.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtEscola, txtTurma, txtDisciplina, txtData, txtDescricao, txtErro;

        ViewHolder(View view) {
            super(view);
            txtEscola = view.findViewById(R.id.txtEscola);
            txtTurma = view.findViewById(R.id.txtTurma);
            txtDisciplina = view.findViewById(R.id.txtDisciplina);
            txtData = view.findViewById(R.id.txtData);
            txtDescricao = view.findViewById(R.id.txtDescricao);
            txtErro = view.findViewById(R.id.txtErro);
        }
    }
}
