/*
 * Two badge sizes, small and large, for bottom navigation items.
 */
package com.jalrono.design.sdk.components.bottomnavigation.bottomnavitem.composable

enum class BadgeType { SMALL, LARGE }
