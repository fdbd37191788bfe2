/*
 * Edits grades in place. Each row's EditText carries a TextWatcher that belongs to its ViewHolder,
 * and the holder's nota field points to the AvaliacaoNota bound last. Typed text therefore goes
 * into whichever grade the recycled row currently shows. Binding sets nota before it sets the
 * text, and that order matters because setText itself fires the watcher.
 */
package br.gov.ce.seduc.professoronline.adapter.avaliacao;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.avaliacao.AvaliacaoNota;

import java.util.List;

/**
 * One grade field per student. Typing edits the given AvaliacaoNota objects in place (the screen
 * saves that same list); a cleared or unreadable field sets nota=null. A comma is read as the
 * decimal point.
 */
public class AvaliacaoNotaAdapter extends RecyclerView.Adapter<AvaliacaoNotaAdapter.ViewHolder> {

    private final Context context;
    private final List<AvaliacaoNota> notas;

    public AvaliacaoNotaAdapter(Context context, List<AvaliacaoNota> notas) {
        this.context = context;
        this.notas = notas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_avaliacao_nota, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AvaliacaoNota nota = notas.get(position);
        // This must come before setText below. setText fires afterTextChanged, which writes into
        // holder.nota; if the old reference were still there, the previous student's grade would
        // be overwritten with this student's text.
        holder.nota = nota;
        holder.txtAluno.setText(nota.getAluno().getNome());
        // The text set here is parsed back into the same grade: 8.5 shows as "8.5" and reads back
        // as 8.5. A null grade becomes empty text and stays null.
        holder.edtNota.setText(nota.getNota() != null ? String.valueOf(nota.getNota()) : "");
        // The icon appears only for a grade that already has an id and is not synced. A grade with
        // a null id hides the icon.
        holder.imgSync.setVisibility(nota.getId() == null || nota.getSincronizado() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return notas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView txtAluno;
        final EditText edtNota;
        final View imgSync;
        AvaliacaoNota nota;

        ViewHolder(View view) {
            super(view);
            txtAluno = view.findViewById(R.id.txtAluno);
            edtNota = view.findViewById(R.id.edtNota);
            imgSync = view.findViewById(R.id.imgSync);
            // The watcher is attached once per holder and outlives every rebinding, so it reads
            // the current nota field instead of capturing one grade.
            edtNota.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable texto) {
            Double valor;
            try {
                // For example "7,5" becomes 7.5. An empty field, or text such as "7,5," (which
                // becomes "7.5."), throws NumberFormatException, so the grade becomes null.
                valor = Double.valueOf(texto.toString().replace(',', '.'));
            } catch (NumberFormatException e) {
                valor = null;
            }
            // Runs on every change, including the setText done while binding.
            nota.setNota(valor);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
