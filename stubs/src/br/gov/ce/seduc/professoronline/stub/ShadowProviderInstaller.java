// Stand-in: the device's Google Play services, which Robolectric lacks (see README, "Stand-ins").
package br.gov.ce.seduc.professoronline.stub;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, which Robolectric doesn't have: ProviderInstaller
 * answers as on a device whose security provider is already up to date. The real client library
 * stays; this shadow is registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {

    @Implementation
    protected static void installIfNeeded(Context context) {
    }
}
