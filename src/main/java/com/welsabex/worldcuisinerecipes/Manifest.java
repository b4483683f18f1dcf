/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.welsabex.worldcuisinerecipes;

public final class Manifest
    { public static final class permission
      {
        public static final String C2D_MESSAGE  ="com.reccete.pluuuuus.permission.C2D_MESSAGE";
      }
    }
