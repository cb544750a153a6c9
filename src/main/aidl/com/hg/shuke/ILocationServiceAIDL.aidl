package com.hg.shuke;

/** Binder interface of LocationService; MainActivity binds it to learn when binding is done. */
interface ILocationServiceAIDL {
    void onFinishBind();
}
