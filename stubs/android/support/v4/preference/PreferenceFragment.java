// Stand-in for android.support.v4.preference.PreferenceFragment: the served library
// com.github.machinarius:preferencefragment does the work; this only gives it the name the code
// imports.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
