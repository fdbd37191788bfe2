/*
 * Value type for a lesson number. Equality and hashing go by the number alone, and two null
 * numbers count as equal. Ordering compares the numbers, and toString gives the label used by the
 * check boxes and the error rows.
 */
package br.gov.ce.seduc.professoronline.adapter.frequencia;

/**
 * A lesson of the day (1st, 2nd...) chosen for attendance; travels between screens as JSON.
 */
public class AulaFrequencia implements Comparable<AulaFrequencia> {
    private Integer numero;

    public AulaFrequencia() {
    }

    public AulaFrequencia(Integer numero) {
        this.numero = numero;
    }

    public Integer getNumero() {
        return numero;
    }

    @Override
    public int compareTo(AulaFrequencia another) {
        // Throws NullPointerException if either number is null, so only instances built with a
        // number can be sorted.
        return numero.compareTo(another.getNumero());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return numero != null ? numero.equals(((AulaFrequencia) o).numero) : ((AulaFrequencia) o).numero == null;
    }

    @Override
    public int hashCode() {
        return numero != null ? numero.hashCode() : 0;
    }

    @Override
    public String toString() {
        // For example, 2 gives "2ª aula".
        return numero + "ª aula";
    }
}
