/*
 * Home screen of the app: a navigation drawer whose items open the feature screens, a flipping
 * slide banner, a news list and social-network buttons. onCreate looks up the views, restores the
 * REST cache, creates the services and checks the app version. It then either requests storage
 * permission or loads content at once; when the permission is missing, loading waits for
 * onRequestPermissionsResult. Slides and news are first drawn from the local cache, and a quiet
 * server fetch is then scheduled on the shared handler; with an empty cache they are fetched from
 * the server at once. Each post-resume rebuilds the drawer from the logged-in user and token, and
 * onStop writes the REST cache back.
 */
package br.gov.ce.seduc.professoronline.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.RefreshActivity;
import br.gov.ce.seduc.professoronline.activity.avaliacao.AvaliacaoConsultaActivity;
import br.gov.ce.seduc.professoronline.activity.frequencia.FrequenciaActivity;
import br.gov.ce.seduc.professoronline.activity.horarios.HorariosActivity;
import br.gov.ce.seduc.professoronline.activity.plano_ensino.PlanoEnsinoSelectActivity;
import br.gov.ce.seduc.professoronline.activity.professor.CalendarioActivity;
import br.gov.ce.seduc.professoronline.activity.professor.DadosPessoaisActivity;
import br.gov.ce.seduc.professoronline.activity.professor.MinhasTurmasActivity;
import br.gov.ce.seduc.professoronline.activity.registroaula.RegistroAulaConsultarActivity;
import br.gov.ce.seduc.professoronline.adapter.redacao.NoticiaAdapter;
import br.gov.ce.seduc.professoronline.component.CircleImageView;
import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.dashboard.Noticia;
import br.gov.ce.seduc.professoronline.model.dashboard.Slide;
import br.gov.ce.seduc.professoronline.model.professor.Professor;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.rest.CallbackAbstract;
import br.gov.ce.seduc.professoronline.service.dashboard.AppService;
import br.gov.ce.seduc.professoronline.service.dashboard.NoticiaService;
import br.gov.ce.seduc.professoronline.service.dashboard.SlideService;
import br.gov.ce.seduc.professoronline.service.professor.ProfessorService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.service.security.LogoutListener;
import br.gov.ce.seduc.professoronline.util.DialogBuilder;
import br.gov.ce.seduc.professoronline.util.LoadingUtils;
import br.gov.ce.seduc.professoronline.util.RecycleViewUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Response;

/**
 * Acts as its own drawer item listener; refresh() from RefreshActivity fetches slides and news
 * from the server, skipping the cache.
 */
public class MainActivity extends RefreshActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds whether a token existed at the last updateNavigationMenu call; onPostResume compares
     * it with the current token to notice that the token was cleared since then.
     */
    private Boolean autenticado = false;
    /**
     * Starts true, but onCreate sets it false before the first resume, so the delayed drawer
     * opening in onResume runs only if the flag is set true again.
     */
    private Boolean openDrawer = true;
    private int MODO_DEV;

    private NoticiaService noticiaService;
    private SlideService slideService;
    private ProfessorService professorService;
    private AuthenticationService authenticationService;

    private ViewFlipper viewFlipper;
    private View loadingSlides;
    private View welcome;
    /**
     * X coordinate of the last ACTION_DOWN on the slide flipper; the ACTION_UP handler compares it
     * with the release point to tell a tap from a swipe.
     */
    private float lastX;

    private View containerNoContent;
    private View loadingNoticias;
    private ListView listView;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView txtNomeAbreviado;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Runs the quiet refreshes after cached slides and news; what is still pending is dropped at
     * onDestroy.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // verificar as versoes do google play servicec e instalar ou chamar o update para a loja
        installCertificates();

        // installCertificates runs before the layout is set; when Play services is unavailable it
        // only shows a dialog, and the rest of onCreate still runs.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initFields must come before setListeners and the drawer toggle, because both use the
        // views it looks up.
        initFields();

        navigationView.setNavigationItemSelectedListener(this);

        setListeners();

        // The toggle ties the toolbar's home button to the drawer; syncState makes its icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        toggle.syncState();

        this.openDrawer = false;

        RestFactory.carregarCache(getApplicationContext()); // carregar a versão em cache antes da versão mais atual
        // Services are created here, so they already exist when onResume and onPostResume run,
        // which use navigationView and authenticationService.
        initServices();

        // Analisar se algum update é necessário
        new AppService(this).checkVersion(this);

        // Request code 1 is how the permission answer is routed back to iniciaActivity in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // permissao não concedida com a permissão de gravar no storage
            checkPermissions();
        } else {
            // carregar a activity intendeficando que a permissão já foi concedida
            iniciaActivity();
        }

        // These session calls run on every creation, after the content load has been started or
        // deferred.
        authenticationService.logOpenApp();

        authenticationService.logUser();
        authenticationService.sincronizar();
        authenticationService.addPeriodicSync();

        FirebaseAnalytics.getInstance(MainActivity.this).setCurrentScreen(MainActivity.this, this.getClass().getName(), null);
    }

    /**
     * ProviderInstaller.installIfNeeded updates the security provider through Google Play
     * services. A repairable failure only posts a notification and the activity keeps running.
     * Play services being unavailable ends in closeByError, which closes the screen once OK is
     * pressed.
     */
    private void installCertificates() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            String msg = "Para prosseguir com o uso do Professor Online é necessário a atualização do Google Play Service.";
            closeByError(msg);
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot dismiss it; OK, the only way
     * out, finishes the activity.
     */
    private void closeByError(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    finish();
                });
        alertDialog.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        clearCheckMenu();

        int tamanho = navigationView.getMenu().size();
        for (int i = 0; i < tamanho; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }

        // The flag is cleared before posting, so the opening happens once. It is posted 200 ms
        // later on a new Handler rather than the shared field, so onDestroy does not remove it.
        if (this.openDrawer) {
            this.openDrawer = false;
            new Handler().postDelayed(this::openDrawer, 200);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A logged-in user whose data has not been synchronized once in full yet (after the login,
        // or after clearing it) is sent to the sync screen with START_SYNC true, each time this
        // resumes until that sync has run.
        if (authenticationService.getUsuarioLogado() != null && (!authenticationService.isAllSynchronized())) {
            openSyncActivity(true);
        }

        // The token is now missing while autenticado still says one existed, so the content is
        // fetched again and the login screen is opened.
        if (authenticationService.getToken() == null && autenticado) {
            refreshTemplate();
            showLogin();
        }

        // This runs last so that autenticado is recomputed only after the check above has read its
        // previous value.
        updateNavigationMenu();
    }

    @Override
    protected void onDestroy() {
        // A null token matches every callback and message of this handler, so no scheduled slide
        // or news fetch remains queued.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RestFactory.armazenarCache(); // criar um cache do updated para se aceso offline conseguir acessar os dados
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one checkPermissions uses, is handled. grantResults is not
        // read, so content loads whether the permission was granted or denied.
        switch (requestCode) {
            case 1: {
                iniciaActivity();
            }
        }
    }

    @Override
    public void refresh() {
        // Both overloads with false skip the cache and show their loading views, since the
        // one-argument forms pass loading as true.
        carregarSlides(false);
        carregarNoticias(false);

        updateNavigationMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it ask, in a
        // cancelable dialog, whether to leave the app.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setMessage(getResources().getString(R.string.sair_app)).setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.sim), (dialog, which) -> {
                        finish();
                    })
                    .setNegativeButton(getResources().getString(R.string.nao), (dialog, which) -> {
                        dialog.cancel();
                    });
            alertDialog.create().show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Items that open a screen set intent. Login, sync, logout and about act directly and
        // leave it null, so after them only the drawer is closed.
        Intent intent = null;
        switch (id) {
            case R.id.menu_login: {
                this.showLogin();
                break;
            }
            case R.id.menu_minhas_turmas: {
                intent = new Intent(this, MinhasTurmasActivity.class);
                break;
            }
            case R.id.menu_dados_pessoais: {
                intent = new Intent(this, DadosPessoaisActivity.class);
                break;
            }
            case R.id.menu_plano_ensino: {
                intent = new Intent(this, PlanoEnsinoSelectActivity.class);
                break;
            }
            case R.id.menu_avaliacao: {
                intent = new Intent(this, AvaliacaoConsultaActivity.class);
                break;
            }
            case R.id.menu_horarios: {
                intent = new Intent(this, HorariosActivity.class);
                break;
            }
            case R.id.menu_frequencia: {
                intent = new Intent(this, FrequenciaActivity.class);
                break;
            }
            case R.id.menu_registro_aula: {
                intent = new Intent(this, RegistroAulaConsultarActivity.class);
                break;
            }
            case R.id.menu_calendario: {
                intent = new Intent(this, CalendarioActivity.class);
                break;
            }
            case R.id.menu_setting: {
                intent = new Intent(this, SettingsActivity.class);
                break;
            }
            case R.id.menu_sincronizar: {
                openSyncActivity(false);
                break;
            }
            case R.id.menu_sair: {
                // Logout completes asynchronously; the menu is rebuilt and the login screen shown
                // only from the listener's success callback.
                authenticationService.logout(new LogoutListener() {
                    @Override
                    public void success() {
                        updateNavigationMenu();
                        showLogin();
                    }
                });
                break;
            }
            case R.id.menu_sobre: {
                LoadingUtils.hideLoading(this, loadingSlides);
                DialogBuilder b = new DialogBuilder(MainActivity.this);
                String separator = System.getProperty("line.separator");
                String version;
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    version = "";
                }
                // The message is the app name, " - v" and the version name, then a blank line and
                // the app info text. When the package lookup fails the version is empty, so the
                // first line ends in " - v".
                b.setMessage(getResources().getString(R.string.app_name) + " - v" + version + separator + separator + getResources().getString(R.string.info_app));
                b.setNegativeButton(android.R.string.yes, null);
                b.show();
                break;
            }
        }

        // The drawer is closed for every item, and before any screen is started.
        drawer.closeDrawer(GravityCompat.START);

        if (intent != null) {
            startActivity(intent);
        }

        return true;
    }

    /**
     * sincronizar becomes SyncActivity.START_SYNC: onPostResume passes true for a user not yet
     * fully synchronized, and the menu item passes false.
     */
    private void openSyncActivity(boolean sincronizar) {
        Intent intent = new Intent(this, SyncActivity.class);
        intent.putExtra(SyncActivity.START_SYNC, sincronizar);
        startActivity(intent);
    }

    /**
     * Both loads start from the cache with their loading views shown; each falls back to the
     * server on its own when its cache is empty.
     */
    private void iniciaActivity() {
        carregarNoticias(true, true);
        carregarSlides(true, true);
    }

    private void setListeners() {
        listView.setOnItemClickListener((parent, v, position, id) -> {
            Noticia noticia = (Noticia) parent.getItemAtPosition(position);
            String link = noticia.getLink();
            if (link == null) {
                return;
            }
            if (!(link.startsWith("http://") || link.startsWith("https://"))) {
                link = "http://" + link;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        });
    }

    private void checkPermissions() {
        // The request is made only while the permission is still missing, and uses request code 1,
        // which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * The header is filled before autenticado is recomputed from the token. With a token, the
     * login item is hidden and each other item listed here is shown; without a token it is the
     * reverse.
     */
    private void updateNavigationMenu() {
        preencherDados();
        this.autenticado = authenticationService.getToken() != null;

        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.menu_login).setVisible(!autenticado);
        menu.findItem(R.id.menu_sincronizar).setVisible(autenticado == true);
        menu.findItem(R.id.menu_setting).setVisible(autenticado == true);
        menu.findItem(R.id.menu_sair).setVisible(autenticado == true);
        menu.findItem(R.id.menu_dados_pessoais).setVisible(autenticado == true);

        menu.findItem(R.id.menu_avaliacao).setVisible(autenticado == true);
        menu.findItem(R.id.menu_plano_ensino).setVisible(autenticado == true);
        menu.findItem(R.id.menu_registro_aula).setVisible(autenticado == true);
        menu.findItem(R.id.menu_frequencia).setVisible(autenticado == true);

        menu.findItem(R.id.menu_calendario).setVisible(autenticado == true);
        menu.findItem(R.id.menu_horarios).setVisible(autenticado == true);
        menu.findItem(R.id.menu_minhas_turmas).setVisible(autenticado == true);
        clearCheckMenu();
    }

    /**
     * Menu.size and getItem cover only the top-level items of the drawer menu, and each of them is
     * unchecked.
     */
    private void clearCheckMenu() {
        int tamanho = navigationView.getMenu().size();
        for (int i = 0; i < tamanho; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    /**
     * The header shows the logged-in user. When a locally stored Professor has that user's CPF,
     * its photo URL replaces the user's own. Picasso shows ic_user while loading and on error, and
     * scales the photo down, never up, to 600x600 with a center crop. With no user, the welcome
     * view is hidden and the header is reset to the app name and details.
     */
    private void preencherDados() {
        View header = navigationView.getHeaderView(0);
        TextView profileName = header.findViewById(R.id.profile_name);
        TextView profileSchool = header.findViewById(R.id.profile_school);
        CircleImageView profileImage = header.findViewById(R.id.imageView);
        Usuario usuario = this.authenticationService.getUsuarioLogado();
        if (usuario != null) {
            welcome.setVisibility(View.VISIBLE);
            String url = usuario.getFotoUrl();
            Professor professor = this.professorService.findByCpf(usuario.getCpf());
            if (professor != null) {
                url = professor.getFotoUrl();
            }
            txtNomeAbreviado.setText(usuario.getNomeReduzido() + "!");
            profileName.setText(usuario.getNome());
            Picasso.get().load(url)
                    .placeholder(R.mipmap.ic_user).error(R.mipmap.ic_user).resize(600, 600).onlyScaleDown().centerCrop().into(profileImage);
        } else {
            welcome.setVisibility(View.GONE);
            profileName.setText(R.string.app_name);
            profileSchool.setText(R.string.detalhe_app);
            profileImage.setImageResource(R.mipmap.ic_user);
        }
    }

    private void showLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * This toggles rather than only opening: a drawer that is already open gets closed.
     */
    private void openDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    private void carregarSlides(boolean carregarCache) {
        carregarSlides(carregarCache, true);
    }

    /**
     * With carregarCache and a non-empty cache, the cached slides are drawn, the loading view is
     * hidden, and a server fetch without a loading view is posted on the shared handler 15 s
     * later. A null or empty cache falls through to an immediate server fetch that keeps the
     * loading flag. Without carregarCache, the server result replaces the slides and is written
     * back to the cache; CallbackAbstract is given loadingSlides.
     */
    private void carregarSlides(boolean carregarCache, boolean loading) {
        if (loading) {
            LoadingUtils.showLoading(loadingSlides);
        }
        if (carregarCache) {
            List<Slide> slides = this.slideService.findAllCache();
            if (slides != null && !slides.isEmpty()) {
                carregarSlideView(slides);
                LoadingUtils.hideLoading(this, loadingSlides);
                handler.postDelayed(() -> {
                    carregarSlides(false, false);
                }, 15000);
            } else {
                carregarSlides(false, loading);
            }
        } else {
            slideService.findAll().enqueue(new CallbackAbstract<List<Slide>>(MainActivity.this, loadingSlides) {
                @Override
                public void onSuccess(Response<List<Slide>> responseList) {
                    // body() can be null; carregarSlideView returns at once for null or empty
                    // lists, so the slides already shown stay.
                    List<Slide> slides = responseList.body();
                    carregarSlideView(slides);
                    slideService.toCache(slides);
                }
            });
        }
    }

    private void carregarNoticias(boolean carregarCache) {
        carregarNoticias(carregarCache, true);
    }

    /**
     * Same flow as carregarSlides, but the quiet server refresh after cached news is posted 10 s
     * later, and the news views and loadingNoticias are used.
     */
    private void carregarNoticias(boolean carregarCache, boolean loading) {
        if (loading) {
            LoadingUtils.showLoading(loadingNoticias);
        }
        if (carregarCache) {
            List<Noticia> noticias = this.noticiaService.findAllCache();
            if (noticias != null && !noticias.isEmpty()) {
                populateListView(noticias);
                LoadingUtils.hideLoading(this, loadingNoticias);
                handler.postDelayed(() -> {
                    carregarNoticias(false, false);
                }, 10000);
            } else {
                carregarNoticias(false, loading);
            }
        } else {
            noticiaService.findAll().enqueue(new CallbackAbstract<List<Noticia>>(MainActivity.this, loadingNoticias) {
                @Override
                public void onSuccess(Response<List<Noticia>> responseList) {
                    // A null body is skipped by populateListView, which leaves the current list in
                    // place.
                    List<Noticia> noticias = responseList.body();
                    populateListView(noticias);
                    noticiaService.toCache(noticias);
                }
            });
        }
    }


    /**
     * Slides without an image URL are skipped. The first slide with one clears the flipper, and
     * the second starts auto-flipping and installs the touch listener, so a single usable slide
     * never flips. For [A with URL, B without, C with URL]: A clears the flipper and is added, B
     * is skipped, and C starts flipping and is added. A later call, for example with server data
     * after cached data, clears the flipper again.
     */
    private void carregarSlideView(List<Slide> slides) {
        if (slides == null || slides.isEmpty()) {
            return;
        }
        boolean removeBlankSlide = true;
        boolean loadSlideAnimation = true;
        for (Slide slide : slides) {
            if (slide.getImagemUrl() == null) {
                continue;
            }
            if (removeBlankSlide) {
                viewFlipper.removeAllViews();
                removeBlankSlide = false;
            } else if (loadSlideAnimation) {
                viewFlipper.startFlipping();
                setAnimationDefault();
                viewFlipper.setOnTouchListener(getOnTouchWithAnimation(slides));
                viewFlipper.setOnClickListener(v -> {
                    // default, ignore
                });
                loadSlideAnimation = false;
            }
            addSlide(slide);
        }
    }

    @NonNull
    private View.OnTouchListener getOnTouchWithAnimation(List<Slide> slides) {
        // performClick runs for every event. A press and release less than 10 px apart
        // horizontally is a tap: it opens the current slide's link if that contains "http", or
        // else shows a snackbar. A wider move with more than one slide in the list goes back when
        // the finger moved right and forward when it moved left. So a press at x=100 and release
        // at 105 is a tap, and a release at 40 shows the next slide. Returning false leaves the
        // event unconsumed.
        return (v, event) -> {
            v.performClick();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    float currentX = event.getX();
                    if (Math.abs(lastX - currentX) < 10) {
                        View currentView = MainActivity.this.viewFlipper.getCurrentView();
                        // The cast relies on addSlide tagging each flipper child with its Slide.
                        Slide slide = (Slide) currentView.getTag();
                        String link = slide.getLink();
                        if (link != null && link.contains("http")) {
                            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } else {
                            Snackbar.make(currentView, R.string.no_link, Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    }
                    if (slides.size() > 1) {
                        if (lastX < currentX) {
                            MainActivity.this.preview(null);
                        }
                        if (lastX > currentX) {
                            MainActivity.this.next(null);
                        }
                    }
                    break;
            }
            return false;
        };
    }

    /**
     * Each slide is inflated without a parent and then added to the flipper. Picasso uses
     * slide_default as both placeholder and error image, and the view is tagged with its Slide for
     * the tap handler.
     */
    private void addSlide(Slide slide) {
        RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.main_slide, null);
        ImageView image = relativeLayout.findViewById(R.id.image);
        TextView title = relativeLayout.findViewById(R.id.title);
        TextView subtitle = relativeLayout.findViewById(R.id.subtitle);
        Picasso.get().load(slide.getImagemUrl()).placeholder(R.drawable.slide_default).error(R.drawable.slide_default).into(image);
        title.setText(slide.getNome());
        subtitle.setText(slide.getLegenda());
        relativeLayout.setTag(slide);
        viewFlipper.addView(relativeLayout);
    }

    /**
     * Public, with a View parameter, so it fits a layout onClick handler; the touch listener
     * passes null.
     */
    public void next(View view) {
        setAnimationDefault();
        viewFlipper.showNext();
    }

    private void setAnimationDefault() {
        viewFlipper.setInAnimation(this, R.anim.in_from_right);
        viewFlipper.setOutAnimation(this, R.anim.out_to_left);
    }

    /**
     * The reverse animations are set only for this one step, then the defaults are restored so
     * later flips, including automatic ones, slide right-to-left again.
     */
    public void preview(View view) {
        viewFlipper.setInAnimation(this, R.anim.in_from_left);
        viewFlipper.setOutAnimation(this, R.anim.out_to_right);
        viewFlipper.showPrevious();
        setAnimationDefault();
    }

    /**
     * A null list leaves the current adapter; otherwise a new NoticiaAdapter is built and handed
     * to RecycleViewUtils.popular together with containerNoContent.
     */
    private void populateListView(List<Noticia> model) {
        if (model != null) {
            NoticiaAdapter adapter = new NoticiaAdapter(this, model);
            RecycleViewUtils.popular(listView, adapter, model, containerNoContent);
        }
    }

    private void initServices() {
        this.noticiaService = new NoticiaService(this);
        this.slideService = new SlideService(this);
        this.authenticationService = new AuthenticationService(this);
        this.professorService = new ProfessorService(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initFields() {
        viewFlipper = findViewById(R.id.view_flipper);
        containerNoContent = findViewById(R.id.containerNoContent);
        listView = findViewById(R.id.listViewNoticias);
        loadingNoticias = findViewById(R.id.loadingNoticias);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        loadingSlides = findViewById(R.id.loadingSlides);
        welcome = findViewById(R.id.welcome);
        txtNomeAbreviado = findViewById(R.id.txtNomeAbreviado);
    }


    /**
     * The clicked view's tag selects the network, and an unknown tag gives an empty URI. When no
     * app can handle the ACTION_VIEW intent, a snackbar is shown instead of failing.
     */
    public void clickSocial(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String network = view.getTag().toString();
        String url;
        switch (network) {
            case "twitter":
                url = getTwitterUrl();
                break;
            case "facebook":
                url = getFacebookUrl();
                break;
            case "instagram":
                url = getInstagramUrl();
                break;
            default:
                url = "";
        }
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Snackbar.make(view, "Nao foi possível realizar essa operação", Snackbar.LENGTH_LONG).show();
        }
    }

    private String getFacebookUrl() {
        return getNetworkUrl(R.string.url_facebook, R.string.short_url_facebook, R.string.id_page_facebook, R.string.pkg_facebook);
    }

    private String getInstagramUrl() {
        return getNetworkUrl(R.string.url_instagram, R.string.short_url_instagram, R.string.id_page_instagram, R.string.pkg_instagram);
    }

    private String getTwitterUrl() {
        return getNetworkUrl(R.string.url_twitter, R.string.short_url_twitter, R.string.id_page_twitter, R.string.pkg_twitter);
    }

    /**
     * urlRes is the web URL prefix, shortUrlRes the app's short prefix, pageIdRes the page id and
     * packageRes the package of the network app. When that package is installed with versionCode
     * of at least 1 the short form is used; a missing package falls back to the web URL.
     */
    private String getNetworkUrl(int urlRes, int shortUrlRes, int pageIdRes, int packageRes) {
        String longUrl = getString(urlRes);
        String id = getString(pageIdRes);
        PackageManager packageManager = getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo(getString(packageRes), 0).versionCode;
            if (versionCode >= 1) {
                return getString(shortUrlRes) + id;
            } else {
                return longUrl + id;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return longUrl + id;
        }
    }

}
