package br.gov.ce.seduc.professoronline.model.avaliacao;

/**
 * Kind of assessment: a normal one enters the average, extra points are added to it and the
 * parallel recovery may replace it. Shown by its label.
 */
public enum TipoAvaliacao {
    NORMAL("Normal"),
    PONTO_EXTRA("Ponto extra"),
    RECUPERACAO_PARALELA("Recuperação paralela");

    private final String label;

    TipoAvaliacao(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
