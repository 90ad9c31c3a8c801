/*
 * Reply shape for the level list, in which Gson fills result with Level rows.
 */
package com.dormerio.response;

import com.dormerio.structure.Level;

import java.util.List;

public class LevelsModel {
    public List<Level> result;
}
