package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

public class FilteredTopsFlopsList implements Serializable {
}
