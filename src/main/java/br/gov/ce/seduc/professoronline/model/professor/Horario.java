/*
 * Models one class slot in a teacher's weekly timetable (weekday, lesson number, class group and
 * subject), read from JSON, stored in a local table and read back from a Cursor. Only the id,
 * weekday, lesson, class id and subject id reach the table. professorMatricula comes from JSON
 * alone and is null after reading from a cursor. The Turma and Disciplina objects are not loaded
 * here and must be attached by the caller, because compareTo uses the Turma's shift to order slots
 * within the same day.
 */
package br.gov.ce.seduc.professoronline.model.professor;

import android.content.ContentValues;
import android.database.Cursor;

import br.gov.ce.seduc.professoronline.model.Disciplina;
import br.gov.ce.seduc.professoronline.model.GenericEntity;
import br.gov.ce.seduc.professoronline.model.Turma;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Horario extends GenericEntity implements Comparable<Horario> {
    private Integer id;

    @SerializedName("nr_dia")
    private Integer weekDay;

    @SerializedName("nr_aula")
    private Integer aula;

    @SerializedName("cd_turma")
    private Integer turmaId;

    @SerializedName("cd_disciplina")
    private Integer disciplinaId;

    @SerializedName("matricula")
    private String professorMatricula;

    /**
     * This field and turma are transient, so Gson skips them, and extract never sets them; they
     * stay null until set by hand.
     */
    private transient Disciplina disciplina;

    private transient Turma turma;

    public static final String WEEK_DAY = "week_day";
    public static final String AULA = "aula";
    public static final String TURMA_ID = "turma_id";
    public static final String DISCIPLINA_ID = "disciplina_id";

    public static final String[] PROJECTION = {
            "_id",
            WEEK_DAY,
            AULA,
            TURMA_ID,
            DISCIPLINA_ID
    };

    /**
     * Reads the row the cursor is on now. professorMatricula, turma and disciplina are left null.
     */
    private static Horario extract(Cursor cursor) {
        Horario item = new Horario();
        item.setId(getInt(cursor, "_id"));
        item.setWeekDay(getInt(cursor, WEEK_DAY));
        item.setAula(getInt(cursor, AULA));
        item.setTurmaId(getInt(cursor, TURMA_ID));
        item.setDisciplinaId(getInt(cursor, DISCIPLINA_ID));

        return item;
    }

    /**
     * Returns the first row, or null for a null or empty cursor, and closes a non-null cursor
     * either way.
     */
    public static Horario row(Cursor cursor) {
        Horario item = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = extract(cursor);
            }

            cursor.close();
        }

        return item;
    }

    /**
     * Returns every row, or an empty list for a null or empty cursor, and closes the cursor
     * afterwards.
     */
    public static List<Horario> result(Cursor cursor) {
        List<Horario> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    items.add(extract(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return items;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(Integer weekDay) {
        this.weekDay = weekDay;
    }

    public Integer getAula() {
        return aula;
    }

    public void setAula(Integer aula) {
        this.aula = aula;
    }

    public Integer getTurmaId() {
        return turmaId;
    }

    public void setTurmaId(Integer turmaId) {
        this.turmaId = turmaId;
    }

    public Integer getDisciplinaId() { return disciplinaId; }

    public void setDisciplinaId(Integer disciplinaId) { this.disciplinaId = disciplinaId; }

    public String getProfessorMatricula() {
        return professorMatricula;
    }

    public void setProfessorMatricula(String professorMatricula) {
        this.professorMatricula = professorMatricula;
    }

    public Turma getTurma() {
        return turma;
    }

    public void setTurma(Turma turma) {
        this.turma = turma;
    }

    public Disciplina getDisciplina() {
        return disciplina;
    }

    public void setDisciplina(Disciplina disciplina) {
        this.disciplina = disciplina;
    }

    /**
     * Orders by weekday, then by shift, then by lesson number. weekDay and aula must be non-null,
     * and any turno compared must be a key of TURNOS. Example: A is day 2, Tarde, lesson 1 and B
     * is day 2, Manhã, lesson 3. The days tie, and TURNOS gives 1 against 0, so A sorts after B
     * despite its lower lesson number. If either turma or either turno is null, the shift step is
     * skipped and lesson numbers decide.
     */
    @Override
    public int compareTo(Horario another) {
        int result = weekDay.compareTo(another.getWeekDay());
        if (result == 0) {
            // Se os dias forem iguais passa a comparar por Turno
            if (turma != null && another.turma != null && turma.getTurno() != null && another.turma.getTurno() != null) {
                result = TURNOS.get(turma.getTurno()).compareTo(TURNOS.get(another.turma.getTurno()));
            }

            if (result == 0) {
                // Se os turnos forem iguais passa a comparar por Aula
                result = aula.compareTo(another.getAula());
            }
        }

        return result;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", id);
        contentValues.put(WEEK_DAY, weekDay);
        contentValues.put(AULA, aula);
        contentValues.put(TURMA_ID, turmaId);
        contentValues.put(DISCIPLINA_ID, disciplinaId);

        return contentValues;
    }

    /**
     * Ranks the shift names 0 to 3 for compareTo, putting Manhã first and Integral last. Turno
     * strings must match these keys exactly, accents included.
     */
    private static final Map<String, Integer> TURNOS = new HashMap<>();
    static {
        TURNOS.put("Manhã", 0);
        TURNOS.put("Tarde", 1);
        TURNOS.put("Noite", 2);
        TURNOS.put("Integral", 3);
    }
}
