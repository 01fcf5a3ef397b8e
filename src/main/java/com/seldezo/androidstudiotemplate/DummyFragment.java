/*
 * Subclass of EFBaseCustomFragment adding no members; all behavior is inherited.
 */
package com.seldezo.androidstudiotemplate;

import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;

public class DummyFragment extends EFBaseCustomFragment {

}
