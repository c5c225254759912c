// Stand-in for Play Games Services v2: the recall client's called member (see PlayGames).
package com.google.android.gms.games;

import com.google.android.gms.games.recall.RecallAccess;
import com.google.android.gms.tasks.Task;

public interface RecallClient
{
    Task<RecallAccess> requestRecallAccess();
}
