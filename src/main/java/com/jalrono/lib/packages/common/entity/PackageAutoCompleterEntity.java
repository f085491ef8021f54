/*
 * Autocomplete suggestion that is either a city or a package. It can only be built through ofCity
 * or ofPackage, so its type always matches the factory used.
 */
package com.jalrono.lib.packages.common.entity;

public final class PackageAutoCompleterEntity
{
    private String name;

    private String detail;

    private String id;

    private Type type;

    public enum Type
    {
        CITY,
        PACKAGE
    }

    public String getId()
    {
        return id;
    }

    public Type getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Takes type, id, name and detail in that order; detail is stored but has no getter.
     */
    private PackageAutoCompleterEntity(Type type, String id, String name, String detail)
    {
        this.type = type;
        this.name = name;
        this.detail = detail;
        this.id = id;
    }

    public static PackageAutoCompleterEntity ofCity(String id, String name, String detail)
    {
        return new PackageAutoCompleterEntity(Type.CITY, id, name, detail);
    }

    public static PackageAutoCompleterEntity ofPackage(String id, String name, String detail)
    {
        return new PackageAutoCompleterEntity(Type.PACKAGE, id, name, detail);
    }
}
