package br.gov.ce.seduc.professoronline.model.avaliacao;

import java.util.ArrayList;
import java.util.List;

/**
 * How a group's average is calculated; labels are unique and shown to the user.
 */
public enum AvaliacaoCalculoType {
    ARITMETICA("Média aritmética"),
    PONDERADA("Média ponderada");

    private final String label;

    AvaliacaoCalculoType(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public static List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (AvaliacaoCalculoType type : values()) {
            labels.add(type.label);
        }
        return labels;
    }

    /**
     * Null when no type has the label.
     */
    public static AvaliacaoCalculoType getByLabel(String label) {
        for (AvaliacaoCalculoType type : values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }
}
