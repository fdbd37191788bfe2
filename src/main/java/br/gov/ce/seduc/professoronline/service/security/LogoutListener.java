/*
 * Called once logout finishes, whether or not the server answered.
 */
package br.gov.ce.seduc.professoronline.service.security;

public interface LogoutListener {
    void success();
}
