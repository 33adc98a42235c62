/*
 * Declares an empty package-private class with no members.
 */
package co.lorrefen.study.trend1.players;

class AA {}
