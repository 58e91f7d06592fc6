/*
 * Marks a model field with the JSON key that JsonParser's naming strategy uses in place of the
 * Java field name.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key a model field is read from and written to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {

    String name();
}
