package com.selvevik.bitmangoext;

/**
 * Callbacks from the plug-in to Unity's managed layer. The game's scripts implement it and set
 * bitmangoext.niListener.
 */
public interface NativeInterfaceListener {
    void alertButtonClicked(String buttonText);

    void alertButtonCanceled();

    /** 0 not in the manifest, 1 denied, 2 granted. */
    void OnPermissionGranted(int result);
}
