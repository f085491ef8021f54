package com.jalrono.lib.auth.common;

import java.io.Serializable;

/**
 * Base response model.
 */
public interface Response extends Serializable {

}
