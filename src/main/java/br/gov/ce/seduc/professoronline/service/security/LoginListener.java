package br.gov.ce.seduc.professoronline.service.security;

import br.gov.ce.seduc.professoronline.model.security.Usuario;

/**
 * Outcome of a login or of a password confirmation.
 */
public interface LoginListener {
    void success(Usuario usuario);

    void fail();
}
