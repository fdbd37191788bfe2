/*
 * Shows the logged-in teacher's personal data and lets the teacher replace the profile photo. The
 * teacher record is looked up by the logged-in user's CPF, copied into the text views, and the
 * photo is loaded with Picasso. A photo picked through PickFileUtils arrives in onActivityResult
 * as either a Uri or a Bitmap and is uploaded through ProfessorService. On success, the returned
 * path is stored on the logged-in user and on the local teacher record, and then the photo is
 * reloaded.
 */
package br.gov.ce.seduc.professoronline.activity.professor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.activity.abstracts.BackButtonActivity;
import br.gov.ce.seduc.professoronline.model.professor.Professor;
import br.gov.ce.seduc.professoronline.model.security.Usuario;
import br.gov.ce.seduc.professoronline.rest.CallbackAbstract;
import br.gov.ce.seduc.professoronline.service.professor.ProfessorService;
import br.gov.ce.seduc.professoronline.service.security.AuthenticationService;
import br.gov.ce.seduc.professoronline.util.DataUtils;
import br.gov.ce.seduc.professoronline.util.FileUtils;
import br.gov.ce.seduc.professoronline.util.LoadingUtils;
import br.gov.ce.seduc.professoronline.util.PickFileUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DadosPessoaisActivity extends BackButtonActivity {

    private TextView txtNome;
    private TextView txtEmail;
    private TextView txtNascimento;
    private TextView txtCPF;
    private TextView txtRG;
    private TextView txtEscolaridade;
    private TextView txtPIS;
    private TextView txtCidade;
    private TextView txtEndereco;
    private ImageView imgFoto;
    private View loading;

    private AuthenticationService authenticationService;
    private ProfessorService professorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dados_pessoais);
        showBackButton();

        initFields();
        initServices();

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getClass().getName(), null);

        findDadosPessoais();
    }

    private void findDadosPessoais() {
        Usuario usuario = authenticationService.getUsuarioLogado();
        // getUsuarioLogado is dereferenced without a check, so this screen expects a logged-in
        // user.
        Professor professor = professorService.findByCpf(usuario.getCpf());
        carregarDadosPessoais(professor);
    }

    private void carregarDadosPessoais(Professor professor) {
        String cidade = "";

        // With no record, an empty Professor supplies the field values and cidade stays "" instead
        // of being formatted.
        if(professor == null) {
            professor = new Professor();
        } else {
            // Joins city and state; for example, Fortaleza and CE give "Fortaleza/CE".
            cidade = String.format("%s/%s", professor.getCidade(), professor.getUf());
        }

        txtNome.setText(professor.getNome());
        txtEmail.setText(professor.getEmail());
        txtNascimento.setText(DataUtils.formatDate(professor.getNascimento()));
        txtCPF.setText(professor.getCpf());
        txtRG.setText(professor.getRg());
        txtEscolaridade.setText(professor.getEscolaridade());
        txtPIS.setText(professor.getPispasep());
        txtCidade.setText(cidade);
        txtEndereco.setText(professor.getEndereco());

        // The photo is loaded even without a record, and in that case loadFoto falls back to the
        // not-found drawable.
        loadFoto();
    }

    public void selecionarFoto(View view) {
        PickFileUtils.pickPhotoFromGalleryOrCamera(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 40: pedido de foto feito por PickFileUtils
        if (requestCode == 40 && resultCode == Activity.RESULT_OK) {

            // A Uri goes to the file path. Otherwise the picture is read as a Bitmap from the
            // "data" extra, which is passed on as null when there are no extras.
            Uri uri = data.getData();
            if(uri != null) {
                changePhoto(uri);
            } else {
                Bundle extras = data.getExtras();
                Bitmap foto =  null;
                if(extras != null)
                    foto =  (Bitmap) extras.get("data");
                changePhoto(foto);
            }
        }
    }

    /**
     * On success, this version both stores the returned path and shows the picked bitmap right
     * away.
     */
    private void changePhoto(final Bitmap foto) {
        LoadingUtils.showLoading(loading);

        Call<Map<String, String>> call = professorService.updateFoto(foto);
        call.enqueue(new CallbackAbstract<Map<String, String>>(this, loading) {
            @Override
            public void onSuccess(Response<Map<String, String>> response) {
                updateFotoUsuarioLogado(response.body());
                imgFoto.setImageBitmap(foto);
            }
        });
    }

    private void changePhoto(Uri uri) {

        // A non-image is rejected with a snackbar before the loading indicator is shown or any
        // upload starts.
        if(!FileUtils.isImage(this, uri)) {
            Snackbar.make(loading, R.string.arquivo_selecionado_nao_imagem, Snackbar.LENGTH_LONG).show();
            return;
        }

        LoadingUtils.showLoading(loading);

        Call<Map<String, String>> call = professorService.updateFoto(uri);
        call.enqueue(new CallbackAbstract<Map<String, String>>(this, loading) {
            @Override
            public void onSuccess(Response<Map<String, String>> response) {
                // Unlike the Bitmap version, the image view here is refreshed only through
                // loadFoto inside updateFotoUsuarioLogado.
                updateFotoUsuarioLogado(response.body());
            }
        });
    }

    /**
     * Expects the response body to hold the new photo location under "path". The local teacher
     * copy is updated and the photo reloaded only when the logged-in user accepts the path; if the
     * update returns false, nothing on screen changes.
     */
    private void updateFotoUsuarioLogado(Map<String, String> retorno) {
        String path = retorno.get("path");
        boolean update = authenticationService.updatePhotoUsuarioLogado(path);

        if(update) {
            Usuario usuario = authenticationService.getUsuarioLogado();
            Professor professor = professorService.findByCpf(usuario.getCpf());
            if(professor != null) {
                professor.setFotoUrl(path);
                professorService.save(professor);
            }

            loadFoto();
        }
    }

    private void loadFoto() {
        Usuario usuario = authenticationService.getUsuarioLogado();
        Professor professor = professorService.findByCpf(usuario.getCpf());

        RequestCreator requestCreator;
        // A stored URL is fetched bypassing Picasso's memory and network caches, so a photo
        // replaced at the same URL still shows the new image.
        if(professor != null && professor.getFotoUrl() != null) {
            requestCreator = Picasso.get().load(professor.getFotoUrl());
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
        } else {
            requestCreator = Picasso.get().load(R.drawable.imagem_notfound);
        }

        // The image is only scaled down, to fit 600x600 with a centre crop, and the not-found
        // drawable serves as both placeholder and error image.
        requestCreator.placeholder(R.drawable.imagem_notfound)
                .resize(600, 600)
                .onlyScaleDown()
                .centerCrop()
                .error(R.drawable.imagem_notfound)
                .into(imgFoto);
    }

    private void initFields() {
        txtNome = findViewById(R.id.txtNome);
        txtEmail = findViewById(R.id.txtEmail);
        txtNascimento = findViewById(R.id.txtNascimento);
        txtCPF = findViewById(R.id.txtCPF);
        txtRG = findViewById(R.id.txtRG);
        txtEscolaridade = findViewById(R.id.txtEscolaridade);
        txtPIS = findViewById(R.id.txtPIS);
        txtCidade = findViewById(R.id.txtCidade);
        txtEndereco = findViewById(R.id.txtEndereco);
        imgFoto = findViewById(R.id.imgFoto);
        loading = findViewById(R.id.loading);
    }

    private void initServices() {
        professorService = new ProfessorService(this);
        authenticationService = new AuthenticationService(this);
    }
}
