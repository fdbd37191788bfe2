/*
 * A Robolectric test that logs in against the local server, opens the timetable screen and reads
 * each row of its expandable list as text. The rows are compared in order with day headers
 * followed by that day's lessons. textos flattens a row's view tree into one string so the test
 * does not depend on the row layout.
 */
package br.gov.ce.seduc.professoronline.activity.horarios;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.gov.ce.seduc.professoronline.AppTeste;
import br.gov.ce.seduc.professoronline.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HorariosActivityTest {

    @AfterClass
    public static void tearDown() {
        AppTeste.pararServidor();
    }

    @Test
    public void oHorarioListaAsAulasDoProfessorPorDiaTurnoEAula() throws Exception {
        // The server is started inside the test rather than in a setUp, and it is stopped once
        // after the class.
        AppTeste.iniciarServidor();
        AppTeste.entrar();
        HorariosActivity tela = Robolectric.buildActivity(HorariosActivity.class).setup().get();
        ExpandableListView lista = tela.findViewById(R.id.expandableListView);
        // The rows of the list as shown, every day expanded.
        List<String> linhas = new ArrayList<>();
        // The flat adapter counts every visible header and child row, so all days have to be
        // expanded for the lessons to be counted.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row view for each
            // position.
            linhas.add(textos(lista.getAdapter().getView(i, null, lista)));
        }
        // Days appear in week order, each followed by its lessons in lesson order, for example
        // Monday's 1st lesson and then its 2nd.
        assertEquals(Arrays.asList("segunda-feira", "1ª aula 1º Ano A - Manhã Matemática", "2ª aula 1º Ano A - Manhã Física",
                "terça-feira", "1ª aula 1º Ano B - Tarde Matemática", "quarta-feira", "3ª aula 2º Ano A - Noite Matemática"), linhas);
        assertEquals(View.GONE, tela.findViewById(R.id.containerNoContent).getVisibility());
    }

    /**
     * Walks the tree depth first and joins the texts of the children with a single space; a row
     * holding "1ª aula", "1º Ano A - Manhã" and "Matemática" yields "1ª aula 1º Ano A - Manhã
     * Matemática". Every view that is not a TextView must be a ViewGroup.
     */
    private static String textos(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            textos.add(textos(((ViewGroup) view).getChildAt(i)));
        }
        return String.join(" ", textos);
    }
}
