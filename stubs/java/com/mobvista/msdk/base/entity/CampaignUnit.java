// Stand-in for the video ad SDK (not served; an ad service is not rebuilt): a unit of ad campaigns.
package com.mobvista.msdk.base.entity;

public class CampaignUnit {
}
