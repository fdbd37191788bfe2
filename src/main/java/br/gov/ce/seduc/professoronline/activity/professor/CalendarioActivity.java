/*
 * Shows the events of a chosen school for a chosen month and year. init fills the school spinner,
 * takes the current year from the clock and selects the current month, which restyles the month
 * buttons and queries events. It then builds three year tabs (last, current and next), and
 * switching tab changes yearSelected and queries again. Picking a school, tapping a month button
 * through setMonth(View) or changing year all lead to findEventos, which reads the three
 * selections together and fills the list. monthSelected holds a zero-based Calendar month and is
 * made one-based only for the query.
 */
package br.gov.ce.seduc.professoronline.activity.professor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.core.content.ContextCompat;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.adapter.professor.EventoAdapter;
import br.gov.ce.seduc.professoronline.model.Escola;
import br.gov.ce.seduc.professoronline.model.professor.Evento;
import br.gov.ce.seduc.professoronline.service.notas.EscolaService;
import br.gov.ce.seduc.professoronline.service.professor.EventoService;
import br.gov.ce.seduc.professoronline.util.RecycleViewUtils;
import br.gov.ce.seduc.professoronline.util.SpinnerUtils;
import br.gov.ce.seduc.professoronline.util.TabUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.List;

public class CalendarioActivity extends BackButtonActivity {

    private EventoService eventoService;
    private EscolaService escolaService;

    private TabHost tabHost;
    private Button btnJaneiro;
    private Button btnFevereiro;
    private Button btnMarco;
    private Button btnAbril;
    private Button btnMaio;
    private Button btnJunho;
    private Button btnJulho;
    private Button btnAgosto;
    private Button btnSetembro;
    private Button btnOutubro;
    private Button btnNovembro;
    private Button btnDezembro;
    private ImageView imgBtnJaneiro;
    private ImageView imgBtnFevereiro;
    private ImageView imgBtnMarco;
    private ImageView imgBtnAbril;
    private ImageView imgBtnMaio;
    private ImageView imgBtnJunho;
    private ImageView imgBtnJulho;
    private ImageView imgBtnAgosto;
    private ImageView imgBtnSetembro;
    private ImageView imgBtnOutubro;
    private ImageView imgBtnNovembro;
    private ImageView imgBtnDezembro;
    private View nocontent;
    private ListView listView;
    private Spinner spEscola;

    /**
     * Zero-based, as returned by Calendar.MONTH, so January is 0. changeButtonMonthStyle switches
     * on it, and findEventos unboxes it and adds one, so it must be set before any query runs.
     */
    private Integer monthSelected;
    /**
     * Year sent with the query. init sets it from the clock and setYear sets it from the tab id
     * afterwards.
     */
    private Integer yearSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario);
        showBackButton();

        // initFields also attaches the spinner listener, so the views must exist before init runs.
        initFields();
        initServices();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

        init();
    }

    private void init() {
        // Schools are loaded first so that findEventos, reached through setMonth below, can find a
        // selected school.
        findEscolas();

        // The year must be set before setMonth, because setMonth queries events using it.
        yearSelected = Calendar.getInstance().get(Calendar.YEAR);
        setMonth(Calendar.getInstance().get(Calendar.MONTH));

        initializeTabHost();
    }

    /**
     * Reads the month from the view's tag, which must be a String with the zero-based month
     * number; for example, tag "2" selects Calendar.MARCH. A non-String tag throws
     * ClassCastException, and a non-numeric one throws NumberFormatException.
     */
    public void setMonth(View mes) {
        setMonth(Integer.parseInt((String)mes.getTag()));
    }

    /**
     * The buttons are restyled before the query, so the highlight follows the choice even when no
     * school is selected and no query runs.
     */
    private void setMonth(int monthSelected) {
        setMonthSelected(monthSelected);
        findEventos();
    }

    private void setMonthSelected(Integer monthSelected) {
        this.monthSelected = monthSelected;
        changeButtonMonthStyle();
    }

    private void initializeTabHost() {
        tabHost.setup();

        // The years come from the clock, not from yearSelected: if the current year is Y, the tabs
        // are Y-1, Y and Y+1.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String lastYear = String.valueOf(year - 1);
        String currentYear = String.valueOf(year);
        String nextYear = String.valueOf(year + 1);

        // The change listener parses each tab id with Integer.parseInt, so the ids given here must
        // be the numeric year strings.
        TabUtils.addTab(this, lastYear, R.id.lastYear, lastYear, tabHost);
        TabUtils.addTab(this, currentYear, R.id.currentYear, currentYear, tabHost);
        TabUtils.addTab(this, nextYear, R.id.nextYear, nextYear, tabHost);

        // Index 1 is the middle tab, the current year. It is selected before the listener is
        // attached, so this selection does not call setYear.
        tabHost.setCurrentTab(1);
        tabHost.setOnTabChangedListener(tabId -> {
            setYear(Integer.parseInt(tabId));
        });
    }

    /**
     * Only the year changes; the selected month and school carry over into the new query.
     */
    private void setYear(int year) {
        yearSelected = year;

        findEventos();
    }

    private void findEscolas() {
        List<Escola> escolas = escolaService.findAll();
        popularEscolas(escolas);
    }

    private void findEventos() {
        Escola escolaSelecionada = getEscolaSelecionada();
        // With no school selected nothing is queried, and the list keeps whatever it showed
        // before.
        if(escolaSelecionada != null) {
            // Converts to one-based for the service; for example, Calendar.MARCH (2) is sent as 3.
            // This local variable shadows the field.
            int monthSelected = this.monthSelected + 1;
            List<Evento> eventos = eventoService.findByEscolaAndMesAndAno(escolaSelecionada.getEscolaId(), monthSelected, yearSelected);
            populateListView(eventos);
        }
    }

    private void changeButtonMonthStyle() {
        // All twelve icons and labels are reset to the unselected colours first, and then only the
        // chosen month gets the yellow tint and white text. Without the reset, the previously
        // chosen month would stay highlighted.
        int colorYellow = ContextCompat.getColor(this, R.color.yellow_gov);
        int colorDefault = ContextCompat.getColor(this, R.color.gray_gov_expandable);
        int colorDefaultTxt = ContextCompat.getColor(this, R.color.white);
        int color_unselect_text = ContextCompat.getColor(this, R.color.black);

        imgBtnJaneiro.setColorFilter(colorDefault);
        imgBtnFevereiro.setColorFilter(colorDefault);
        imgBtnMarco.setColorFilter(colorDefault);
        imgBtnAbril.setColorFilter(colorDefault);
        imgBtnMaio.setColorFilter(colorDefault);
        imgBtnJunho.setColorFilter(colorDefault);
        imgBtnJulho.setColorFilter(colorDefault);
        imgBtnAgosto.setColorFilter(colorDefault);
        imgBtnSetembro.setColorFilter(colorDefault);
        imgBtnOutubro.setColorFilter(colorDefault);
        imgBtnNovembro.setColorFilter(colorDefault);
        imgBtnDezembro.setColorFilter(colorDefault);

        btnJaneiro.setTextColor(color_unselect_text);
        btnFevereiro.setTextColor(color_unselect_text);
        btnMarco.setTextColor(color_unselect_text);
        btnAbril.setTextColor(color_unselect_text);
        btnMaio.setTextColor(color_unselect_text);
        btnJunho.setTextColor(color_unselect_text);
        btnJulho.setTextColor(color_unselect_text);
        btnAgosto.setTextColor(color_unselect_text);
        btnSetembro.setTextColor(color_unselect_text);
        btnOutubro.setTextColor(color_unselect_text);
        btnNovembro.setTextColor(color_unselect_text);
        btnDezembro.setTextColor(color_unselect_text);

        // Unboxes monthSelected. The cases run from Calendar.JANUARY to DECEMBER, so a value
        // outside 0 to 11 leaves every button in the reset style.
        switch (monthSelected) {
            case Calendar.JANUARY:
                imgBtnJaneiro.setColorFilter(colorYellow);
                btnJaneiro.setTextColor(colorDefaultTxt);
                break;

            case Calendar.FEBRUARY:
                imgBtnFevereiro.setColorFilter(colorYellow);
                btnFevereiro.setTextColor(colorDefaultTxt);
                break;

            case Calendar.MARCH:
                imgBtnMarco.setColorFilter(colorYellow);
                btnMarco.setTextColor(colorDefaultTxt);
                break;

            case Calendar.APRIL:
                imgBtnAbril.setColorFilter(colorYellow);
                btnAbril.setTextColor(colorDefaultTxt);
                break;

            case Calendar.MAY:
                imgBtnMaio.setColorFilter(colorYellow);
                btnMaio.setTextColor(colorDefaultTxt);
                break;

            case Calendar.JUNE:
                imgBtnJunho.setColorFilter(colorYellow);
                btnJunho.setTextColor(colorDefaultTxt);
                break;

            case Calendar.JULY:
                imgBtnJulho.setColorFilter(colorYellow);
                btnJulho.setTextColor(colorDefaultTxt);
                break;

            case Calendar.AUGUST:
                imgBtnAgosto.setColorFilter(colorYellow);
                btnAgosto.setTextColor(colorDefaultTxt);
                break;

            case Calendar.SEPTEMBER:
                imgBtnSetembro.setColorFilter(colorYellow);
                btnSetembro.setTextColor(colorDefaultTxt);
                break;

            case Calendar.OCTOBER:
                imgBtnOutubro.setColorFilter(colorYellow);
                btnOutubro.setTextColor(colorDefaultTxt);
                break;

            case Calendar.NOVEMBER:
                imgBtnNovembro.setColorFilter(colorYellow);
                btnNovembro.setTextColor(colorDefaultTxt);
                break;

            case Calendar.DECEMBER:
                imgBtnDezembro.setColorFilter(colorYellow);
                btnDezembro.setTextColor(colorDefaultTxt);
                break;
        }
    }

    private void populateListView(List<Evento> eventos) {
        // A null result leaves the list and the no-content view unchanged. Otherwise the adapter,
        // the events and the no-content view are passed to RecycleViewUtils.popular, and the list
        // is then made visible.
        if(eventos != null) {
            EventoAdapter eventoAdapter = new EventoAdapter(listView.getContext(), eventos);
            RecycleViewUtils.popular(listView, eventoAdapter, eventos, nocontent);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private Escola getEscolaSelecionada() {
        // The cast assumes popularEscolas filled the spinner with Escola objects.
        return (Escola) SpinnerUtils.getSelectedItem(spEscola);
    }

    private void popularEscolas(List<Escola> escolas) {
        SpinnerUtils.popularSpinner(this, spEscola, escolas);
    }

    private void initServices() {
        eventoService = new EventoService(this);
        escolaService = new EscolaService(this);
    }

    private void initFields() {
        tabHost = findViewById(R.id.tabHost);
        btnJaneiro = findViewById(R.id.btnJaneiro);
        btnFevereiro = findViewById(R.id.btnFevereiro);
        btnMarco = findViewById(R.id.btnMarco);
        btnAbril = findViewById(R.id.btnAbril);
        btnMaio = findViewById(R.id.btnMaio);
        btnJunho = findViewById(R.id.btnJunho);
        btnJulho = findViewById(R.id.btnJulho);
        btnAgosto = findViewById(R.id.btnAgosto);
        btnSetembro = findViewById(R.id.btnSetembro);
        btnOutubro = findViewById(R.id.btnOutubro);
        btnNovembro = findViewById(R.id.btnNovembro);
        btnDezembro = findViewById(R.id.btnDezembro);
        imgBtnJaneiro = findViewById(R.id.imgBtnJaneiro);
        imgBtnFevereiro = findViewById(R.id.imgBtnFevereiro);
        imgBtnMarco = findViewById(R.id.imgBtnMarco);
        imgBtnAbril = findViewById(R.id.imgBtnAbril);
        imgBtnMaio = findViewById(R.id.imgBtnMaio);
        imgBtnJunho = findViewById(R.id.imgBtnJunho);
        imgBtnJulho = findViewById(R.id.imgBtnJulho);
        imgBtnAgosto = findViewById(R.id.imgBtnAgosto);
        imgBtnSetembro = findViewById(R.id.imgBtnSetembro);
        imgBtnOutubro = findViewById(R.id.imgBtnOutubro);
        imgBtnNovembro = findViewById(R.id.imgBtnNovembro);
        imgBtnDezembro = findViewById(R.id.imgBtnDezembro);
        nocontent = findViewById(R.id.containerNoContent);
        listView = findViewById(R.id.listViewProfessores);

        spEscola = findViewById(R.id.spEscola);
        // Each new selection queries again with the current month and year.
        spEscola.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                findEventos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }
}
