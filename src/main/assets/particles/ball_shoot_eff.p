ball_shoot_eff
- Delay -
active:false
- Duration -
lowMin:100
lowMax:100
- Count -
min:0
max:16
- Emission -
lowMin:0
lowMax:0
highMin:80
highMax:80
relative:false
scalingCount:1
scaling0:1
timelineCount:1
timeline0:0
- Life -
lowMin:0
lowMax:0
highMin:300
highMax:300
relative:false
scalingCount:1
scaling0:1
timelineCount:1
timeline0:0
independent:false
- Life Offset -
active:false
independent:false
- X Offset -
active:false
- Y Offset -
active:false
- Spawn Shape -
shape:point
- Spawn Width -
lowMin:0
lowMax:0
highMin:0
highMax:0
relative:false
scalingCount:1
scaling0:1
timelineCount:1
timeline0:0
- Spawn Height -
lowMin:0
lowMax:0
highMin:0
highMax:0
relative:false
scalingCount:1
scaling0:1
timelineCount:1
timeline0:0
- X Scale -
lowMin:0
lowMax:0
highMin:18
highMax:18
relative:false
scalingCount:1
scaling0:1
timelineCount:1
timeline0:0
- Y Scale -
active:false
- Velocity -
active:true
lowMin:0
lowMax:0
highMin:50
highMax:100
relative:false
scalingCount:1
scaling0:1
timelineCount:1
timeline0:0
- Angle -
active:true
lowMin:0
lowMax:0
highMin:0
highMax:360
relative:false
scalingCount:1
scaling0:1
timelineCount:1
timeline0:0
- Rotation -
active:false
- Wind -
active:false
- Gravity -
active:false
- Tint -
colorsCount:3
colors0:0.8784314
colors1:0.8784314
colors2:0.8784314
timelineCount:1
timeline0:0
- Transparency -
lowMin:0
lowMax:0
highMin:1
highMax:1
relative:false
scalingCount:2
scaling0:1
scaling1:0
timelineCount:2
timeline0:0
timeline1:1
- Options -
attached:false
continuous:false
aligned:false
additive:true
behind:false
premultipliedAlpha:false
spriteMode:single
- Image Paths -
spark.png

