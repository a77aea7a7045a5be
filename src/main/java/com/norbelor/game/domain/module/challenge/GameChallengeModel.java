/*
 * An empty subclass of BaseModel with no fields or methods of its own.
 */
package com.norbelor.game.domain.module.challenge;

import com.norbelor.game.data.BaseModel;

public class GameChallengeModel extends BaseModel {
}
