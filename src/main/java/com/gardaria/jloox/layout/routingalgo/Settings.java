/*
 * Holds routing options as public mutable fields with per-instance defaults, so separate Settings
 * objects can be tuned independently.
 */
package com.gardaria.jloox.layout.routingalgo;

public class Settings {

  public boolean LINEAR = false;
	
  public int STRAIGHT_LINKS_CREATION_POLICY = 0;

  public boolean ORTHOGONAL = false;
  public boolean ORTHOGONAL_ROUTED = true;
  public boolean DEDUCE_SECTORS_FROM_HANDLES = true;
  public int LINK_SPACING = 4;
  /**
   * Copies LINK_SPACING's value (4) when the object is created, so later changes to LINK_SPACING
   * do not carry over.
   */
  public int DISTANCE_TO_NODE = LINK_SPACING;
  public int CLOSE_RANGE = 10;
  public boolean CLOSE_RANGE_HANDLING = true;
  public int MAX_BUNDLE_SIZE = -1;
  public int MAX_ROUTING_RECURSION = 50;
  public int MAX_PATH_RATIO = 10;
  public int MAX_EDGE_NUMBER = 15;
  public boolean CENTERED_ORTHOGONAL_ONLY = false;
  public boolean TEST_ALL_DIRECTIONS = true;
  public boolean RIGHT_ROUTING_ONLY = false;
  public boolean JUDGE_BY_TARGET_LOCATION = true;
  public boolean JUDGE_BY_OBSTACLE_LENGTH = true;
  public boolean JUDGE_BY_DISTANCE_TO_TARGET = true;
  public boolean GLOBAL_TARGET_DETECTION = false;
  public boolean IGNORE_ALL_OBSTACLES = false;
  public boolean IGNORE_ORTHOGONAL_LINK = false;
  public boolean IGNORE_LINK_OBSTACLES = false;
  public boolean IGNORE_NODE_OBSTACLES = false;
  public boolean IGNORE_BUNDLE_HIT = false;
  public boolean IGNORE_SELF_HIT = false;
  public boolean SIMPLIFY = true;
}
