/*
 * Keeps the teacher's record in ProfessorContentProvider, looked up by CPF and inserted or updated
 * by save. It also uploads a profile photo through the REST API from RestFactory. Both public
 * updateFoto overloads turn their input into an OkHttp RequestBody and pass it to the private
 * overload, which wraps it as the multipart part "foto". The Retrofit Call is only built here, so
 * the caller must execute or enqueue it.
 */
package br.gov.ce.seduc.professoronline.service.professor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import br.gov.ce.seduc.professoronline.factory.RestFactory;
import br.gov.ce.seduc.professoronline.model.professor.Professor;
import br.gov.ce.seduc.professoronline.provider.ProfessorContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;

/**
 * The teacher's personal data (downloaded by the sync) and the upload of their photo.
 */
public class ProfessorService {
    private final Context context;

    public ProfessorService(Context context) {
        this.context = context;
    }

    /**
     * Null before the first sync.
     */
    public Professor findByCpf(String cpf) {
        // The CPF is the only bound argument.
        return Professor.row(context.getContentResolver().query(ProfessorContentProvider.CONTENT_URI, Professor.PROJECTION,
                Professor.CPF + " = ?", new String[]{cpf}, null));
    }

    public void save(Professor professor) {
        ContentResolver resolver = context.getContentResolver();
        // A null id means the record was never stored: it is inserted and takes the new row id
        // parsed from the returned URI. Otherwise the row addressed by its id is updated.
        if (professor.getId() == null) {
            professor.setId((int) ContentUris.parseId(resolver.insert(ProfessorContentProvider.CONTENT_URI, professor.getContentValues())));
        } else {
            resolver.update(ContentUris.withAppendedId(ProfessorContentProvider.CONTENT_URI, professor.getId()),
                    professor.getContentValues(), null, null);
        }
    }

    /**
     * Sends the camera's picture as JPEG.
     */
    public Call<Map<String, String>> updateFoto(Bitmap foto) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compressed at quality 90 of 100. The whole JPEG is held in memory before the request
        // body is built.
        foto.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return updateFoto(RequestBody.create(MediaType.parse("image/jpeg"), bytes.toByteArray()));
    }

    /**
     * Sends the picked image, read while the request is written.
     */
    public Call<Map<String, String>> updateFoto(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // This body streams the picked file instead of loading it into memory. The URI is opened
        // inside writeTo, so it is opened anew each time OkHttp writes the body, and a read
        // failure surfaces as an IOException of the call.
        return updateFoto(new RequestBody() {
            @Override
            public MediaType contentType() {
                // Uses the MIME type the content resolver reports for the URI.
                return MediaType.parse(resolver.getType(uri));
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // try-with-resources closes the stream even when writing to the sink fails.
                try (InputStream imagem = resolver.openInputStream(uri)) {
                    sink.writeAll(Okio.source(imagem));
                }
            }
        });
    }

    private Call<Map<String, String>> updateFoto(RequestBody foto) {
        // Both the form field name and the file name are "foto".
        return RestFactory.getApi(context).updateFoto(MultipartBody.Part.createFormData("foto", "foto", foto));
    }
}
