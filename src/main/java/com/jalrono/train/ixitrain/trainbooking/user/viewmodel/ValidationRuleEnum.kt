/*
 * Names six validation rules: password length, upper and lower case, digits, email, phone.
 */
package com.jalrono.train.ixitrain.trainbooking.user.viewmodel

enum class ValidationRuleEnum {
    PASSWORD_LENGTH_RULE,
    UPPER_CASE_CHARACTER_RULE,
    LOWER_CASE_CHARACTER_RULE,
    NUMBER_RULE,
    EMAIL_RULE,
    PHONE_RULE;
}
