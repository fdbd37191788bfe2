package br.gov.ce.seduc.professoronline.model.notas;

/**
 * The four periods of a school year; value() equals Periodo.getPeriodoId().
 */
public enum PeriodoEnum {
    PRIMEIRO_PERIODO(1),
    SEGUNDO_PERIODO(2),
    TERCEIRO_PERIODO(3),
    QUARTO_PERIODO(4);

    private final Integer value;

    PeriodoEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /**
     * Null when no period has the given number.
     */
    public static PeriodoEnum getPeriodo(Integer value) {
        for (PeriodoEnum periodo : values()) {
            if (periodo.value.equals(value)) {
                return periodo;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value + "º Período";
    }
}
