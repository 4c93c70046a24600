/*
 * Enum named Provider that declares no constants, so it has no values.
 */
package ru.sylelia.kidscards.billing;

public enum Provider
{
    ;
}
