/*
 * Gathers login, Facebook credentials, a session value and profile names as public mutable
 * strings.
 */
package com.brivito.preference;

public class CredentialHolder {
    public String email;
    public String password;
    
    //== credential FB
    public String fb_token;
    public String fb_uid ;
    
    public String cy_session;
    
    public String prenom;
    public String nom;
    public String lieu;

    
}
