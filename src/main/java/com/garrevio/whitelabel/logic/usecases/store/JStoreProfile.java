package com.garrevio.whitelabel.logic.usecases.store;

import com.garrevio.whitelabel.models.business.Store;

/**
 * A store profile as the server sends it; it is kept as the store itself.
 */
public class JStoreProfile extends Store {
}
