package com.jalrono.train.ixitrain.notification

/** What a notification permission session is set up with; the session manager only keeps it. */
class NotificationPermissionSessionConfig
