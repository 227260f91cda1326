/*
 * Empty AuthProvider implementation that OAuthFlow installs as its default.
 */
package cn.dradaria.oauthsdk;

public class DefaultAuthProvider implements AuthProvider {

}
