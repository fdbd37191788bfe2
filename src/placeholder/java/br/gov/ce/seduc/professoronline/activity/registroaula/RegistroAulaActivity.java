package br.gov.ce.seduc.professoronline.activity.registroaula;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TEMPORARY placeholder so FrequenciaLancarActivity (which opens the registro de aula screen)
 * compiles before the registro de aula screens land; the pom's "sem-registro-aula" profile compiles
 * it only while RegistroAulaSincronizador is missing. Delete this folder and that profile then.
 */
public class RegistroAulaActivity extends AppCompatActivity {
}
