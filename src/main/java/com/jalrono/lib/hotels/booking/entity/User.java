package com.jalrono.lib.hotels.booking.entity;

import java.io.Serializable;

public class User implements Serializable {
}
