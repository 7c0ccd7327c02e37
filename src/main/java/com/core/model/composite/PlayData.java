/*
 * Holds the counters and flags for one play: score, level, shots, item uses, mission progress,
 * money received and spent, revival and the three boosts. reset returns every field to zero or
 * false so the same instance can start a new play.
 */
package com.core.model.composite;

public class PlayData {
    
    public int item_line;
    public int item_color;
    public int item_bomb;
    public int item_laser;
    public int score;
    public int level;
    public int num_shoot;
    public int numStar;
    public int totalBall;
    public int movesLeft;
    public int mission_id;
    public int mission_count;
    public int mission_progress;
    public boolean revival;
    public int money_receive;
    public int money_spent;
    public boolean boost_long_line;
    public boolean boost_triple_launcher;
    public boolean boost_extra_ball;
    
    public void reset() {
        
        score = 0;
        level = 0;
        num_shoot = 0;
        item_bomb = 0;
        item_line = 0;
        item_color = 0;
        item_laser = 0;
        revival = false;
        numStar = 0;
        totalBall = 0;
        movesLeft = 0;
        mission_id = 0;
        mission_count = 0;
        mission_progress = 0;
        money_receive = 0;
        money_spent = 0;
        boost_long_line = false;
        boost_triple_launcher = false;
        boost_extra_ball = false;
    }
    
}
