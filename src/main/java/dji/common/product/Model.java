/*
 * Enumerates product models, with separate unknown values for aircraft and for handheld products.
 */
package dji.common.product;

/**
 * The model of a product, as the product reports it.
 */
public enum Model {
    INSPIRE_1,
    INSPIRE_2,
    MATRICE_100,
    MATRICE_200,
    MATRICE_210,
    MATRICE_210_RTK,
    MATRICE_600,
    MATRICE_600_PRO,
    PHANTOM_3_STANDARD,
    PHANTOM_3_ADVANCED,
    PHANTOM_3_PROFESSIONAL,
    PHANTOM_3_4K,
    PHANTOM_4,
    PHANTOM_4_PRO,
    PHANTOM_4_ADVANCED,
    MAVIC_PRO,
    /**
     * Written in mixed case, unlike the others, so name() returns "Spark" and valueOf needs
     * "Spark".
     */
    Spark,
    OSMO,
    OSMO_PLUS,
    OSMO_PRO,
    OSMO_RAW,
    OSMO_MOBILE,
    UNKNOWN_AIRCRAFT,
    UNKNOWN_HANDHELD
}
