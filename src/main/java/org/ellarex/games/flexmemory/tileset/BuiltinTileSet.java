/*
 * Tile set type whose removal, editing and storing the selection screen disables.
 */
package org.ellarex.games.flexmemory.tileset;

public class BuiltinTileSet
extends TileSet {
    public BuiltinTileSet(String name) {
        super(name);
    }
}
