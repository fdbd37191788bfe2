package br.gov.ce.seduc.professoronline.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecycleViewUtils {

    /**
     * Sets the adapter; an empty list hides the ListView and shows the no-content view instead.
     */
    public static void popular(ListView listView, ListAdapter adapter, List<?> itens, View noContent) {
        listView.setAdapter(adapter);
        boolean vazio = itens.isEmpty();
        listView.setVisibility(vazio ? View.GONE : View.VISIBLE);
        noContent.setVisibility(vazio ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the RecyclerView when there are items, the no-content view otherwise, and returns
     * whether there are items.
     */
    public static boolean deverExibirConteudo(List<?> itens, View noContent, RecyclerView recyclerView) {
        boolean exibir = itens != null && !itens.isEmpty();
        recyclerView.setVisibility(exibir ? View.VISIBLE : View.GONE);
        noContent.setVisibility(exibir ? View.GONE : View.VISIBLE);
        return exibir;
    }
}
