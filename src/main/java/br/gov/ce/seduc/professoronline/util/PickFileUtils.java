package br.gov.ce.seduc.professoronline.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import br.gov.ce.seduc.professoronline.R;

public class PickFileUtils {

    /**
     * Lets the user pick an image from the gallery or take a photo. The result comes back to
     * onActivityResult with request code 40: a gallery pick as data.getData(), a photo as the
     * thumbnail Bitmap in the "data" extra (no EXTRA_OUTPUT is given to the camera).
     */
    public static void pickPhotoFromGalleryOrCamera(Activity activity) {
        Intent galeria = new Intent(Intent.ACTION_GET_CONTENT);
        galeria.setType("image/*");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooser = Intent.createChooser(galeria, activity.getString(R.string.selecionar_foto));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, 40);
    }
}
